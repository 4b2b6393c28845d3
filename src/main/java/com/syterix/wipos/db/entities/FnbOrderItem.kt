package com.syterix.wipos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * itemId 0 lets Room assign the key on insert. lineTotal has no default and is stored as given,
 * not computed here.
 */
@Entity(tableName = "fnb_order_items")
data class FnbOrderItem(
    @PrimaryKey(autoGenerate = true) val itemId: Long = 0L,
    val orderId: Long,
    val productBarcode: String,
    val productNameSnapshot: String,
    val qty: Double = 1.0,
    val variantQty: Double = 1.0,
    val unitPrice: Double,
    val modifierNamesSnapshot: String = "",
    val modifierTotal: Double = 0.0,
    val additionalChargeNamesSnapshot: String = "",
    val additionalChargeTotal: Double = 0.0,
    val note: String = "",
    val firedToKitchen: Boolean = false,
    val course: Int = 1,
    val lineTotal: Double
)
