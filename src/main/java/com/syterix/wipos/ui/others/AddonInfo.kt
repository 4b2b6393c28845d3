package com.syterix.wipos.ui.others

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.MiscellaneousServices
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Price and period are plain strings, not numbers; perSeat defaults to false. An empty price is
 * filled from the cloud's add-on plans (same key) where the store shows it. The name is
 * displayName, since an enum's own name is its constant's.
 */
internal enum class AddonInfo(
    val key: String,
    val icon: ImageVector,
    val gradient: List<Color>,
    val displayName: String,
    val price: String,
    val period: String,
    val description: String,
    val perSeat: Boolean = false,
) {
    KIOSK("kiosk", Icons.Filled.Storefront, listOf(Color(0xFF2563EB), Color(0xFF7C3AED)), "Self-Order Kiosk", "", "",
        "Customers browse, order and pay on their own."),
    FNB("fnb", Icons.Filled.Restaurant, listOf(Color(0xFFEA580C), Color(0xFFDC2626)), "F&B Table Service", "", "",
        "Tables, kitchen chits and bills for restaurants."),
    ODS("ods", Icons.Filled.Tv, listOf(Color(0xFF0D9488), Color(0xFF16A34A)), "Order Display", "", "",
        "Order numbers on a screen, called out when ready."),
    SERVICE("service", Icons.Filled.MiscellaneousServices, listOf(Color(0xFF9333EA), Color(0xFFDB2777)), "Services", "", "",
        "Expenses and discount rules, synced across devices."),
    CUSTOMER("customer", Icons.Filled.People, listOf(Color(0xFFCA8A04), Color(0xFFEA580C)), "Customers", "", "",
        "Customer records, tags and purchase history."),
    HUB("business_hub", Icons.Filled.Hub, listOf(Color(0xFF0F172A), Color(0xFF2563EB)), "Business Hub", "RM25", "/mo per counter",
        "Link counters to a main device over the shop's WiFi.", perSeat = true),
}
