/*
 * Sets printer name and address in one draft copy, so a single onChange call carries both values.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class PrinterDeviceChange(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings,
) : (String, String) -> Unit {
    override fun invoke(n: String, id: String) = onChange(draft.copy(printerName = n, printerAddress = id))
}
