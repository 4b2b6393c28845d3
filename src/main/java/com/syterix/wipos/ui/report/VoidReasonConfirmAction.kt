package com.syterix.wipos.ui.report

import androidx.compose.runtime.MutableState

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
