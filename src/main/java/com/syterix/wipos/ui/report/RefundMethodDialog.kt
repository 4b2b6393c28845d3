/*
 * Asks how a refund amount is paid back, offering the codes in RefundMethods as one segmented row,
 * and passes the chosen code to onConfirm.
 */
package com.syterix.wipos.ui.report

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.syterix.wipos.util.formatMoney

/**
 * The order here is the button order from left to right, and these exact strings are what
 * onConfirm receives.
 */
private val RefundMethods = listOf("CASH", "QR", "CARD")

/** How the refund of [amount] is paid back; [onConfirm] gets the method code. */
@Composable
fun RefundMethodDialog(
    amount: Double,
    onConfirm: (method: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts on CASH, so confirming without a tap refunds as CASH.
    var method by remember { mutableStateOf("CASH") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Refund Method") },
        text = {
            Column {
                // The amount is shown only; nothing in this dialog changes it.
                Text("RM ${formatMoney(amount)}", style = MaterialTheme.typography.headlineSmall)
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                    // Index and count give the first and last segments their rounded outer
                    // corners.
                    RefundMethods.forEachIndexed { i, m ->
                        SegmentedButton(
                            selected = method == m,
                            onClick = { method = m },
                            shape = SegmentedButtonDefaults.itemShape(index = i, count = RefundMethods.size),
                        ) { Text(m) }
                    }
                }
            }
        },
        confirmButton = { Button(onClick = { onConfirm(method) }) { Text("Refund") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
