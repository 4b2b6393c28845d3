/*
 * Shows two kiosk checkout print switches, each followed by a note. Every change copies the draft
 * with one field replaced and hands it to onChange.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syterix.wipos.model.AppSettings

@Composable
internal fun KioskReceiptOptionsContent(
    draft: AppSettings,
    onChange: (AppSettings) -> Unit
) {
    // Unlike the payment switches, neither print option is guarded, so both can be on or both off
    // at once.
    SwitchRow(
        label = "Auto-print Receipt on Kiosk Checkout",
        value = draft.kioskAutoPrint,
        onChange = { onChange(draft.copy(kioskAutoPrint = it)) }
    )
    Text(
        "Uses the printer configured in the Printer tab.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    SwitchRow(
        label = "Print Order Chit on Kiosk Checkout",
        value = draft.kioskPrintOrderChit,
        onChange = { onChange(draft.copy(kioskPrintOrderChit = it)) }
    )
    Text(
        "Prints a simple slip (order #, items, no prices) for the customer to hand to staff.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
