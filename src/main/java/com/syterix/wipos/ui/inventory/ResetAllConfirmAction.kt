/*
 * A () -> Unit callback that resets all inventory only if the typed password matches a fixed
 * literal. Otherwise it flags the password as wrong.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.viewmodel.InventoryViewModel

internal class ResetAllConfirmAction(
    private val viewModel: InventoryViewModel,
    private val resetPassword: MutableState<String>,
    private val showResetDialog: MutableState<Boolean>,
    private val resetPasswordError: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Exact, case-sensitive equality; any other input, including an empty string, takes the
        // error branch.
        if (getResetPassword(resetPassword) == "RESET_PASSWORD_PLACEHOLDER") {
            viewModel.resetAll()
            // This is the same dismissal used by ResetDialogDismissAction, run only after resetAll
            // has been called.
            InventoryScreenDismiss(showResetDialog, resetPassword, resetPasswordError)
        } else {
            // The dialog flag and the typed text are left as they are; only the error flag is set.
            setResetPasswordError(resetPasswordError, true)
        }
    }
}
