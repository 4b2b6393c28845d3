/*
 * Confirms a delete-all by running the supplied deletion callback, then hides the confirmation
 * dialog by clearing its flag.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

private class DeleteAllConfirmAction(
    private val onDeleteAll: () -> Unit,
    private val showDeleteAllConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onDeleteAll()
        showDeleteAllConfirm.value = false
    }
}
