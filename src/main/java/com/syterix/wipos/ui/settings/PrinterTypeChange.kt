/*
 * Copies the draft with the given printer type string, which is not checked, and passes it to
 * onChange.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class PrinterTypeChange(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings,
) : (String) -> Unit {
    override fun invoke(t: String) = onChange(draft.copy(printerType = t))
}
