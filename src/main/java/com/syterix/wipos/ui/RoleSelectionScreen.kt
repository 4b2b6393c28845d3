/*
 * Renders a scrollable setup screen where the user picks one of three roles for a counter. Each
 * role is a card with an icon, a title, a description and one outlined button. The public
 * composable fixes the text of the three cards and hands each one its caller-supplied callback,
 * while the private card composable only draws and forwards the click. The hubEnabled flag is the
 * only input state. When it is false, the two hub-based cards swap their icon for a lock, dim
 * their title, show a red note and disable their button, while the standalone card stays
 * selectable.
 */
package com.syterix.wipos.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each callback is invoked only from its matching card's button. hubEnabled defaults to true, so
 * callers that omit it get all three roles enabled.
 */
@Composable
fun RoleSelectionScreen(
    onStandalone: () -> Unit,
    onMain: () -> Unit,
    onSub: () -> Unit,
    hubEnabled: Boolean = true
) {
    // One note string is shared by the Main and Sub cards and is passed only when hubEnabled is
    // false, so with the hub enabled no note line is drawn.
    val hubLockNote =
        "Requires the Multi-Counter Hub add-on (RM25/mo per counter). Subscribe from the WiPOS Dashboard or Others → Add-ons, then reopen this screen."
    // verticalScroll comes before padding, so the padding scrolls with the content and the cards
    // stay reachable on short screens where they overflow.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The header uses the same 560 dp cap as the cards so its left edge lines up with theirs
        // on wide screens. Inside the centred outer column, fillMaxWidth stretches it only up to
        // that cap.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "How is this device used?",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            Text(
                "Pick the role for this counter. You can change it later in Others → Hub Dashboard.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // The outer spacedBy(16.dp) also applies around this spacer, so the gap between the header
        // and the first card is 16 + 4 + 16 = 36 dp, against 16 dp between cards.
        Spacer(Modifier.height(4.dp))

        // This card gets no enabled or lockedNote arguments, so it stays selectable whatever
        // hubEnabled is.
        RoleCard(
            icon = Icons.Default.Storefront,
            title = "Standalone",
            description = "This counter works on its own and syncs directly with the cloud. Pick this if you have a single register.",
            cta = "Use as Standalone",
            onSelect = onStandalone
        )
        // Main and Sub read the same flag, so they are always locked or unlocked together.
        RoleCard(
            icon = Icons.Default.Hub,
            title = "Main Device",
            description = "This counter is the hub for the shop. Other counters connect to it over your WiFi; it keeps stock and sales in sync and is the only device that talks to the cloud.",
            cta = "Use as Main",
            onSelect = onMain,
            enabled = hubEnabled,
            lockedNote = if (hubEnabled) null else hubLockNote
        )
        RoleCard(
            icon = Icons.Default.PointOfSale,
            title = "Sub Device",
            description = "This counter connects to a Main device on your WiFi. It rings up sales but cannot edit products or settings — those are managed on the Main device.",
            cta = "Connect to a Main",
            onSelect = onSub,
            enabled = hubEnabled,
            lockedNote = if (hubEnabled) null else hubLockNote
        )
    }
}

/**
 * Draws one role choice. enabled drives the icon, the title colour and the button state, while
 * lockedNote alone decides whether the red note appears. They are separate parameters, and the
 * screen above keeps them paired.
 */
@Composable
private fun RoleCard(
    icon: ImageVector,
    title: String,
    description: String,
    cta: String,
    onSelect: () -> Unit,
    enabled: Boolean = true,
    lockedNote: String? = null
) {
    Card(
        modifier = Modifier
            .widthIn(max = 560.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // A locked role shows a lock instead of its own icon
                Icon(
                    if (enabled) icon else Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = if (enabled) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = if (enabled) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Text(
                description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The note sits between the description and the button and uses the error colour to
            // explain why the button is off.
            if (lockedNote != null) {
                Text(
                    lockedNote,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }
            // With enabled false the button ignores taps, so onSelect never runs for a locked
            // role. fillMaxWidth stretches it across the card's padded width.
            OutlinedButton(
                onClick = onSelect,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled
            ) { Text(cta) }
        }
    }
}
