/*
 * Opens the reset dialog by setting its shared visibility flag to true.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ShowResetDialogAction(
    private val showResetDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showResetDialogState.value = true
    }
}
