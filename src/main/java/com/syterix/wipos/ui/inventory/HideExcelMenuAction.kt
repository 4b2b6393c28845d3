/*
 * Closes the Excel menu by clearing its shared visibility flag, the counterpart of
 * ShowExcelMenuAction.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class HideExcelMenuAction(
    private val showExcelMenuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showExcelMenuState.value = false
    }
}
