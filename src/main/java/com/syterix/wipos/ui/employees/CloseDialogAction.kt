/*
 * Hides the dialog by setting the shared visibility flag to false; other state stays untouched.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.MutableState

internal class CloseDialogAction(
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showDialog.value = false
    }
}
