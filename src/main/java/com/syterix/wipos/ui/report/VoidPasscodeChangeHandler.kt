package com.syterix.wipos.ui.report

import androidx.compose.runtime.MutableState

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
