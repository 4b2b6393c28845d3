/*
 * Builds the add-on cards for the store screen. Each per-add-on function decides the button label
 * and callback from whether the add-on is active, then hands off to AddonCard. AddonHeading prices
 * a card by merging the cloud plan from LocalAddonPlans over the local AddonInfo defaults, field
 * by field. The Business Hub gets its own section: a seat stepper whose count feeds the subscribe
 * callback, shown only when expanded.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.supabase.SupabaseAuth

/** Width from which the add-on cards sit three to a row. */
internal val ADDONS_TABLET_BREAKPOINT = 840.dp

/** The cloud's add-on plans by key, as the store fetched them; they price the cards. */
internal val LocalAddonPlans = staticCompositionLocalOf<Map<String, SupabaseAuth.RemoteAddonPlan>> { emptyMap() }

/**
 * An active kiosk gets an "Open" button that calls onOpen. An inactive one gets "Unlock", which
 * calls onLocked.
 */
@Composable
internal fun KioskCard(kiosk: Boolean, onOpen: () -> Unit, onLocked: () -> Unit) =
    AddonCard(AddonInfo.KIOSK, kiosk, if (kiosk) "Open" else "Unlock", if (kiosk) onOpen else onLocked)

@Composable
internal fun FnbCard(fnb: Boolean, onOpen: () -> Unit, onLocked: () -> Unit) =
    AddonCard(AddonInfo.FNB, fnb, if (fnb) "Open" else "Unlock", if (fnb) onOpen else onLocked)

/**
 * Always passes "Unlock", so once the add-on is active AddonCard shows only "Active" and no
 * button. The same holds for ServiceCard and CustomerCard.
 */
@Composable
internal fun OdsCard(odsEnabled: Boolean, onLocked: () -> Unit) = AddonCard(AddonInfo.ODS, odsEnabled, "Unlock", onLocked)

@Composable
internal fun ServiceCard(serviceEnabled: Boolean, onLocked: () -> Unit) = AddonCard(AddonInfo.SERVICE, serviceEnabled, "Unlock", onLocked)

@Composable
internal fun CustomerCard(customerEnabled: Boolean, onLocked: () -> Unit) = AddonCard(AddonInfo.CUSTOMER, customerEnabled, "Unlock", onLocked)

/**
 * One add-on: its badge, name, price and description. An active add-on shows "Active" and, where
 * it can be opened, the open button; an inactive one the unlock button.
 */
@Composable
private fun AddonCard(info: AddonInfo, active: Boolean, action: String, onAction: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AddonHeading(info)
            Text(info.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (active) Text("Active", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
            // The button appears when the add-on is inactive, or when it is active and can be
            // opened. An active card labelled "Unlock" therefore shows no button.
            if (!active || action == "Open") Button(onClick = onAction, modifier = Modifier.fillMaxWidth()) { Text(action) }
        }
    }
}

@Composable
private fun AddonHeading(info: AddonInfo) {
    // If the store has no plan for this key, as before plans load or after a failed fetch, each
    // field falls back to the AddonInfo default.
    val plan = LocalAddonPlans.current[info.key]
    val price = plan?.price ?: info.price
    val period = plan?.period ?: info.period
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)).background(Brush.linearGradient(info.gradient)),
            contentAlignment = Alignment.Center,
        ) { Icon(info.icon, contentDescription = null, tint = Color.White) }
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            Text(plan?.name ?: info.displayName, fontWeight = FontWeight.Bold)
            // An empty price hides the price line. trim() drops the trailing space when the period
            // is empty, so price "20" with period "" prints "20".
            if (price.isNotEmpty()) Text("$price $period".trim(), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The Business Hub, priced per counter: tapping the heading shows the seat chooser, and subscribing
 * sends the chosen seat count. A satellite manages nothing here; its main device does.
 */
@Composable
internal fun HubSubscriptionSection(
    hubEnabled: Boolean,
    isPremium: Boolean,
    hubSeats: Int,
    isSatellite: Boolean,
    loadingKey: String?,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    onSubscribe: (Int) -> Unit,
) {
    // Keyed on hubSeats, so the local count is recreated, and any unsaved stepping lost, whenever
    // the subscribed seat count changes. A hubSeats of 0 starts the stepper at 1.
    val seats = remember(hubSeats) { mutableIntStateOf(hubSeats.coerceAtLeast(1)) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the heading toggles the detail. The description line below does not react to
            // taps.
            Box(Modifier.clickable(onClick = onToggleExpanded)) { AddonHeading(AddonInfo.HUB) }
            Text(
                if (hubEnabled) "Active · $hubSeats counter(s)" else AddonInfo.HUB.description,
                style = MaterialTheme.typography.bodySmall,
            )
            // The satellite check comes first, so a satellite without Premium sees the satellite
            // message rather than the Premium one.
            if (expanded) when {
                isSatellite -> Text("This counter is linked to a main device; manage the hub there.")
                !isPremium -> Text("The Business Hub needs a Premium subscription.")
                else -> {
                    val change = HubSeatsChangeHandler(seats)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The count stays between 1 and 50. At 1, "−" keeps it at 1, and at 50,
                        // "+" keeps it at 50.
                        OutlinedButton(onClick = { change((seats.value - 1).coerceAtLeast(1)) }) { Text("−") }
                        Text("${seats.value} counter(s)")
                        OutlinedButton(onClick = { change((seats.value + 1).coerceAtMost(50)) }) { Text("+") }
                    }
                    // Any purchase in progress (loadingKey not null) disables the button, but only
                    // the hub's own key swaps the label for a spinner.
                    Button(onClick = { HubSubscribeClickHandler(onSubscribe, seats)() }, enabled = loadingKey == null, modifier = Modifier.fillMaxWidth()) {
                        if (loadingKey == AddonInfo.HUB.key) CircularProgressIndicator(Modifier.size(18.dp))
                        else Text(if (hubEnabled) "Change seats" else "Subscribe")
                    }
                }
            }
        }
    }
}
