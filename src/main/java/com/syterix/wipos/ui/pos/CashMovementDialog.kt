/*
 * Shows a modal dialog for recording a cash movement at the point of sale: the type, an amount and
 * a reason. The selected type and the typed text live in local Compose state. They go out only
 * through onConfirm, once the amount text parses to a number above zero. The dialog never hides
 * itself. The caller decides when to stop showing it, usually from onConfirm or onDismiss. A
 * separate button asks the caller to open the drawer without recording anything.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * onConfirm receives the type code, the parsed amount and the reason text, in that order. Because
 * the state is remembered, it resets whenever the caller removes the dialog from composition and
 * shows it again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CashMovementDialog(
    onConfirm: (String, Double, String) -> Unit,
    onOpenDrawer: () -> Unit,
    onDismiss: () -> Unit
) {
    // These codes are what onConfirm sends on, not the labels shown on the buttons. The
    // default is "IN".
    var type by remember { mutableStateOf("IN") }
    // The amount is kept as raw text and parsed again on every recomposition, so the field can
    // hold partial input such as "12." while the user types.
    var amountStr by remember { mutableStateOf("") }
    // No rule is applied to the reason, so onConfirm can receive an empty string.
    var reason by remember { mutableStateOf("") }

    // Tapping outside the dialog or pressing back calls the same onDismiss as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(type, amountStr.toDoubleOrNull() ?: 0.0, reason) },
                enabled = (amountStr.toDoubleOrNull() ?: 0.0) > 0.0
            ) {
                Text("Confirm")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        },
        title = { Text("Cash Movement") },
        text = {
            Column {
                // Each button passes its position (0 to 2) out of 3, so only the outer ends of the
                // row get rounded corners.
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                    SegmentedButton(
                        selected = type == "IN",
                        onClick = { type = "IN" },
                        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 3)
                    ) {
                        Text("Cash In")
                    }
                    SegmentedButton(
                        selected = type == "OUT",
                        onClick = { type = "OUT" },
                        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 3)
                    ) {
                        Text("Cash Out")
                    }
                    SegmentedButton(
                        selected = type == "PAYOUT",
                        onClick = { type = "PAYOUT" },
                        shape = SegmentedButtonDefaults.itemShape(index = 2, count = 3)
                    ) {
                        Text("Payout")
                    }
                }
                Spacer(Modifier.height(12.dp))
                // The decimal keyboard is only a hint, so pasted text that is not a number is
                // still accepted. The enabled check on Confirm handles that case.
                OutlinedTextField(
                    value = amountStr,
                    onValueChange = { amountStr = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Amount (RM)") },
                    placeholder = { Text("0.00") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Reason") },
                    placeholder = { Text("Reason for the movement") },
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                // This button works whatever the amount is, and it leaves the dialog open.
                OutlinedButton(
                    onClick = onOpenDrawer,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Open Drawer")
                }
            }
        }
    )
}
