/*
 * Works the same as PrinterDeviceChange: one draft copy sets the printer name and address
 * together, then goes to onChange.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class PrinterUsbChange(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings,
) : (String, String) -> Unit {
    override fun invoke(n: String, id: String) = onChange(draft.copy(printerName = n, printerAddress = id))
}
