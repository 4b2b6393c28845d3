/*
 * Copies the draft settings with a new printer address and passes the copy to onChange.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class PrinterAddressChange(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings,
) : (String) -> Unit {
    override fun invoke(a: String) = onChange(draft.copy(printerAddress = a))
}
