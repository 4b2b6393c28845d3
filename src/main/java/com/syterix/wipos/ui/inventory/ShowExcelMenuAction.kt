/*
 * Opens the Excel menu by setting the visibility flag that ExcelMenuContent and
 * HideExcelMenuAction clear.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ShowExcelMenuAction(
    private val showExcelMenuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showExcelMenuState.value = true
    }
}
