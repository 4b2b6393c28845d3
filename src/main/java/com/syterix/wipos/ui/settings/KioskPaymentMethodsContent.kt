/*
 * Shows the kiosk payment switches for QR and cash, each sending a copied draft with one flag
 * changed to onChange.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syterix.wipos.model.AppSettings

@Composable
internal fun KioskPaymentMethodsContent(
    draft: AppSettings,
    onChange: (AppSettings) -> Unit
) {
    Text(
        "At least one method must remain enabled.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    // A switch-off is dropped while the other method is off, so the draft keeps at least one
    // enabled. Turning a method on is always accepted.
    SwitchRow(
        label = "DuitNow QR",
        value = draft.kioskQrEnabled,
        onChange = { next ->
            if (next || draft.kioskCashEnabled) onChange(draft.copy(kioskQrEnabled = next))
        }
    )
    SwitchRow(
        label = "Cash",
        value = draft.kioskCashEnabled,
        onChange = { next ->
            if (next || draft.kioskQrEnabled) onChange(draft.copy(kioskCashEnabled = next))
        }
    )
}
