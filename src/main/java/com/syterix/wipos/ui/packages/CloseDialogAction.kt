/*
 * Hides the dialog by writing false into the shared dialog-visibility state.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState

internal class CloseDialogAction(
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDialog.value = false
    }
}
