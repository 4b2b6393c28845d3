/*
 * Shows a modal dialog that collects an opening cash amount as text and hands it to the caller as
 * a Double when the confirm button is pressed. Typing only updates a remembered string, which is
 * parsed at press time. Cancel, back and outside taps call onDismiss without any value.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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

@Composable
fun OpenCounterDialog(
    onConfirm: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // The text is held in remember, so it survives recomposition but starts empty each time the
    // dialog enters composition.
    var cashStr by remember { mutableStateOf("") }

    // The dialog stays on screen while it is composed and neither callback removes it, so the
    // caller must stop showing it in both onConfirm and onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Open Counter", style = MaterialTheme.typography.titleMedium) },
        text = {
            Column {
                Text(
                    "Enter the opening float (cash in drawer) to start the counter session.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(12.dp))
                // Characters other than digits and '.' are dropped, so pasting "12,50" gives
                // "1250". More than one dot is kept, and on confirm any text that does not parse,
                // such as "" or "1.2.3", is sent as 0.0.
                OutlinedTextField(
                    value = cashStr,
                    onValueChange = { cashStr = it.filter { c -> c.isDigit() || c == '.' } },
                    label = { Text("Opening Float (RM)") },
                    placeholder = { Text("0.00") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            Button(onClick = { onConfirm(cashStr.toDoubleOrNull() ?: 0.0) }) { Text("Open Counter") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
