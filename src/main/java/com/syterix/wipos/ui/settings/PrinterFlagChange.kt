package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class PrinterFlagChange(
    private val onChange: (AppSettings) -> kotlin.Unit,
    private val draft: AppSettings
) : (Boolean) -> kotlin.Unit {
    /**
     * Writes the printerEnabled field of a copy of draft.
     */
    override fun invoke(it: Boolean) {
        onChange(draft.copy(printerEnabled = it))
    }
}
