/*
 * Click handler for delete-all that raises the passcode prompt when an admin passcode is set, or
 * the confirmation otherwise.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class DeleteAllPasscodeAction(
    private val adminPasscode: String,
    private val showDeleteAllConfirm: MutableState<Boolean>,
    private val showDeleteAllPasscode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Without an admin passcode the confirmation is shown directly
        if (adminPasscode.isEmpty()) {
            showDeleteAllConfirm.value = true
        } else {
            // Only the prompt flag is set here; the confirmation flag is left untouched.
            showDeleteAllPasscode.value = true
        }
    }
}
