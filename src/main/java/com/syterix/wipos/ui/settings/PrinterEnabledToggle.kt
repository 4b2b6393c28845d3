/*
 * Switch callback that copies the captured draft with printerEnabled set to the new value and
 * passes that copy to onChange.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

private class PrinterEnabledToggle(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        onChange(draft.copy(printerEnabled = value))
    }
}
