/*
 * Hides the modifier group dialog by clearing its visibility flag, without saving the form fields.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class CloseGroupDialogAction(
    private val showGroupDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showGroupDialog.value = false
    }
}
