/*
 * Change handler for the reset password field that stores each new input value.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ResetPasswordChangeAction(
    private val resetPasswordState: MutableState<String>,
    private val resetPasswordErrorState: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        resetPasswordState.value = it
        // Editing clears any earlier error, so the error marker does not stay visible while the
        // user retypes.
        resetPasswordErrorState.value = false
    }
}
