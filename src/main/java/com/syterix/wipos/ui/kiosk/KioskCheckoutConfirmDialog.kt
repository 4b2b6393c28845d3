package com.syterix.wipos.ui.kiosk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.ui.HideSystemBars

/** The order as it will be paid: its lines and totals, before the payment step. */
@Composable
fun KioskCheckoutConfirmDialog(
    cartItems: List<CartItem>,
    subtotal: Double,
    taxPercent: Double,
    taxAmount: Double,
    total: Double,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { HideSystemBars(); Text("Confirm your order", fontWeight = FontWeight.ExtraBold) },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                cartItems.forEach { item ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Text("${kioskQty(item.qty)} × ${item.productName}", Modifier.weight(1f))
                        Text("RM %.2f".format(item.lineTotal))
                    }
                }
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                KioskTotals(subtotal, taxPercent, taxAmount, total)
            }
        },
        confirmButton = { Button(onClick = onConfirm) { Text("Confirm & Pay") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Keep shopping") } },
    )
}

/** Subtotal, tax (when charged) and total rows. */
@Composable
internal fun KioskTotals(subtotal: Double, taxPercent: Double, taxAmount: Double, total: Double) {
    Row(Modifier.fillMaxWidth()) { Text("Subtotal", Modifier.weight(1f)); Text("RM %.2f".format(subtotal)) }
    if (taxPercent > 0) Row(Modifier.fillMaxWidth()) {
        Text("Tax (${"%.0f".format(taxPercent)}%)", Modifier.weight(1f)); Text("RM %.2f".format(taxAmount))
    }
    Row(Modifier.fillMaxWidth()) {
        Text("Total", Modifier.weight(1f), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
        Text("RM %.2f".format(total), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
    }
}

/** Whole quantities without decimals: 2.0 → "2", 0.75 → "0.75". */
internal fun kioskQty(qty: Double): String =
    if (qty == Math.floor(qty)) qty.toLong().toString() else "%.3f".format(qty).trimEnd('0')
