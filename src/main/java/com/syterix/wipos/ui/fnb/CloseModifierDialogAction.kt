/*
 * Hides the modifier dialog by clearing its visibility flag, without saving the form fields.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class CloseModifierDialogAction(
    private val showModDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showModDialog.value = false
    }
}
