/*
 * Copies the draft settings with a new printer name and passes the copy to onChange.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class PrinterNameChange(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings,
) : (String) -> Unit {
    override fun invoke(n: String) = onChange(draft.copy(printerName = n))
}
