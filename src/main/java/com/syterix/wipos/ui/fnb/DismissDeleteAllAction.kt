/*
 * Dismisses the delete-all confirmation by clearing its flag, without running any deletion.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

private class DismissDeleteAllAction(
    private val showDeleteAllConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteAllConfirm.value = false
    }
}
