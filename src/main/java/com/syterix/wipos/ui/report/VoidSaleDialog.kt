package com.syterix.wipos.ui.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Voids the completed sale [invoiceNumber]: a reason, then the admin passcode, which is not asked
 * when none is set. [onConfirm] gets the trimmed reason once the passcode matches.
 */
@Composable
fun VoidSaleDialog(
    invoiceNumber: String,
    adminPasscode: String,
    onConfirm: (reason: String) -> Unit,
    onDismiss: () -> Unit,
) {
    val reason = remember { mutableStateOf("") }
    val passcode = remember { mutableStateOf("") }
    val passcodeError = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Void $invoiceNumber?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Its stock comes back and it counts as voided in the Sales Report.")
                OutlinedTextField(reason.value, VoidReasonChangeHandler(reason), label = { Text("Reason") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                if (adminPasscode.isNotBlank()) {
                    OutlinedTextField(passcode.value, VoidPasscodeChangeHandler(passcode, passcodeError),
                        label = { Text("Admin passcode") }, singleLine = true, isError = passcodeError.value,
                        visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
                        supportingText = { if (passcodeError.value) Text("Wrong passcode") })
                }
            }
        },
        confirmButton = {
            Button(
                onClick = VoidReasonConfirmAction(adminPasscode, onConfirm, passcode, passcodeError, reason),
                enabled = reason.value.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) { Text("Void") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

private class VoidReasonChangeHandler(
    private val reasonState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stores the raw text. Trimming happens only on confirm.
        reasonState.value = it
    }
}

private class VoidPasscodeChangeHandler(
    private val passcodeState: MutableState<String>,
    private val passcodeErrorState: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(it: String) {
        passcodeState.value = it
        // Any edit clears the mismatch error until the next confirm.
        passcodeErrorState.value = false
    }
}

private class VoidReasonConfirmAction(
    private val adminPasscode: String,
    private val onConfirm: (String) -> Unit,
    private val passcodeState: MutableState<String>,
    private val passcodeErrorState: MutableState<Boolean>,
    private val reasonState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A blank admin passcode skips the check, so any entry confirms.
        if (adminPasscode.isBlank() || passcodeState.value == adminPasscode) {
            onConfirm(reasonState.value.trim())
        } else {
            // On a mismatch onConfirm is not called.
            passcodeErrorState.value = true
        }
    }
}
