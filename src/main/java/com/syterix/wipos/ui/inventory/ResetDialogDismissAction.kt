/*
 * A () -> Unit callback that closes the reset dialog without resetting anything.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ResetDialogDismissAction(
    private val showResetDialog: MutableState<Boolean>,
    private val resetPassword: MutableState<String>,
    private val resetPasswordError: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // All three states go to the shared dismiss helper, which is also used after a successful
        // reset.
        InventoryScreenDismiss(showResetDialog, resetPassword, resetPasswordError)
    }
}
