/*
 * Builds the printer type picker by giving ChoiceItemList the three fixed type codes, the draft's
 * current type, a PrinterTypeChange handler built from the same draft, and PrinterTypeLabel for
 * display text.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.Composable

import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.ui.components.ChoiceItemList

internal class PrinterTypeChoices(
    private val draft: AppSettings,
    private val onChange: (AppSettings) -> Unit,
) {
    @Composable
    operator fun invoke() {
        val opts = listOf("BLUETOOTH", "NETWORK", "USB")
        val change = PrinterTypeChange(onChange, draft)
        ChoiceItemList(opts, draft.printerType, change, PrinterTypeLabel)
    }
}
