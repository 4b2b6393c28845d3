/*
 * Shows the cash payment step of the kiosk: the order total in ringgit, a note asking the cashier
 * to collect the cash, and actions to confirm the order or go back. The screen holds no state of
 * its own. The caller supplies the total and the isLoading flag and receives confirm and back
 * events through the two callbacks. While isLoading is true, the top bar gets no back action and
 * both buttons are disabled. The confirm label also changes to show that processing is under way.
 */
package com.syterix.wipos.ui.kiosk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.ui.theme.KioskTokens

@Composable
fun KioskCashScreen(
    total:     Double,
    isLoading: Boolean,
    onConfirm: () -> Unit,
    onBack:    () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The back action is passed as null while loading instead of being skipped, so the top bar
        // has no back handler during processing. Once isLoading turns false it gets onBack again.
        KioskTopBar(title = "Cash Payment", onBack = if (!isLoading) onBack else null)

        // This spacer and the one after the hint card both use weight 1f, so they share the
        // leftover height equally. That centres the icon, total and hint block between the top bar
        // and the button column.
        Spacer(Modifier.weight(1f))

        Icon(Icons.Default.Payments, null, Modifier.size(80.dp),
            tint = MaterialTheme.colorScheme.onBackground)

        Spacer(Modifier.height(32.dp))

        Text("Total Amount to Pay", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // The amount is formatted to two decimal places. For example, a total of 12.5 shows as "RM
        // 12.50" and 7.005 is rounded to two digits.
        Text("RM %.2f".format(total), color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.ExtraBold)

        Spacer(Modifier.height(40.dp))

        // Hint card for cashier
        Surface(
            modifier = Modifier.padding(horizontal = 40.dp),
            shape    = RoundedCornerShape(KioskTokens.Radius),
            color    = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Text(
                "Hand the kiosk to the cashier to collect cash.\nOnce collected, tap Confirm Order below.",
                Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Spacer(Modifier.weight(1f))

        Column(
            Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 32.dp),
            verticalArrangement   = Arrangement.spacedBy(12.dp),
            horizontalAlignment   = Alignment.Start,
        ) {
            // Disabling the button while isLoading is true stops onConfirm from firing again while
            // an earlier confirm is still being processed.
            Button(
                onClick   = onConfirm,
                modifier  = Modifier.fillMaxWidth().height(56.dp),
                enabled   = !isLoading,
                shape     = RoundedCornerShape(KioskTokens.Radius),
                colors    = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                // The label follows the same flag as enabled, so a disabled button always reads
                // "Processing…".
                Text(
                    if (isLoading) "Processing…" else "Confirm Order",
                    fontWeight = FontWeight.Bold,
                    style      = MaterialTheme.typography.titleMedium,
                )
            }

            // Cancel calls the same onBack as the top bar, so both exits behave the same and both
            // are blocked while loading.
            TextButton(
                onClick  = onBack,
                modifier = Modifier.fillMaxWidth(),
                enabled  = !isLoading,
            ) {
                Text("Cancel — Back to Checkout",
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
