/*
 * A Compose dialog takes a bill-level discount either as a flat RM amount or as a percentage of
 * the subtotal, along with a free-text reason. Local remembered state holds the mode toggle, the
 * raw typed text and the description. In percent mode a live line shows the ringgit amount. Apply
 * turns the text into a ringgit amount and passes it to onApply. Clear calls onClear and then
 * onDismiss.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.syterix.wipos.ui.theme.WiPOSTheme
import java.util.Locale

/**
 * Dialog for entering a bill-level discount.
 * Supports both flat RM amount and percentage of subtotal.
 * Also allows a free-text reason/description.
 */
@Composable
fun BillDiscountDialog(
    currentDiscount: Double,
    currentDiscountDesc: String = "",
    subtotal: Double,
    onDismiss: () -> Unit,
    onApply: (amount: Double, description: String) -> Unit,
    onClear: () -> Unit,
) {
    // Each time the dialog is first composed it starts in RM mode, so an existing discount is
    // always prefilled and shown as a flat ringgit amount.
    var isPercent by remember { mutableStateOf(false) }
    var input by remember {
        mutableStateOf(if (currentDiscount > 0) "%.2f".format(Locale.ROOT, currentDiscount) else "")
    }
    var description by remember { mutableStateOf(currentDiscountDesc) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Bill Discount") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Show current discount if one is already applied
                if (currentDiscount > 0) {
                    Text(
                        "Current discount: RM ${"%.2f".format(currentDiscount)}",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(10.dp))
                }

                Text("Discount Type", style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(8.dp))

                Row(verticalAlignment = Alignment.CenterVertically) {
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.width(110.dp)) {
                        SegmentedButton(
                            selected = !isPercent,
                            onClick = { isPercent = false },
                            shape = SegmentedButtonDefaults.itemShape(0, 2),
                            icon = {},
                            label = { Text("RM") }
                        )
                        SegmentedButton(
                            selected = isPercent,
                            onClick = { isPercent = true },
                            shape = SegmentedButtonDefaults.itemShape(1, 2),
                            icon = {},
                            label = { Text("%") }
                        )
                    }

                    Spacer(Modifier.width(10.dp))

                    OutlinedTextField(
                        value = input,
                        onValueChange = { v ->
                            input = v.filter { it.isDigit() || it == '.' }
                        },
                        modifier = Modifier.weight(1f),
                        prefix = if (!isPercent) ({ Text("RM ") }) else null,
                        suffix = if (isPercent) ({ Text("%") }) else null,
                        placeholder = { Text("0.00") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                    )
                }

                if (isPercent) {
                    // For example, a subtotal of 100.0 with input "15" gives 15.00 off. Empty or
                    // unparseable text gives 0.00. The percentage is not capped, so "150" shows
                    // 150.00, which is more than the subtotal.
                    val pct = input.toDoubleOrNull() ?: 0.0
                    val computed = subtotal * pct / 100.0
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "= RM ${"%.2f".format(computed)} off subtotal RM ${"%.2f".format(subtotal)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                Spacer(Modifier.height(12.dp))

                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Reason / Description") },
                    placeholder = { Text("e.g. Manager override, loyalty member") },
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val amount = if (isPercent) subtotal * (input.toDoubleOrNull() ?: 0.0) / 100.0
                             else input.toDoubleOrNull() ?: 0.0
                onApply(amount.coerceAtLeast(0.0), description.trim())
            }) { Text("Apply") }
        },
        dismissButton = {
            Row {
                // Clear appears only when a discount is already applied. onClear runs before
                // onDismiss, so the discount is removed before the dialog is told to close.
                if (currentDiscount > 0) {
                    TextButton(onClick = { onClear(); onDismiss() }) { Text("Clear") }
                }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        }
    )
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun BillDiscountDialogPreview() {
    // The preview uses no existing discount, so the Clear button and the current-discount line are
    // both hidden. With a subtotal of 100.0, a percentage equals the ringgit amount.
    WiPOSTheme {
        BillDiscountDialog(
            currentDiscount = 0.0,
            subtotal = 100.0,
            onDismiss = {},
            onApply = { _, _ -> },
            onClear = {}
        )
    }
}
