/*
 * Callback that copies the captured printer with type set to the chosen value and reports that
 * copy through onUpdate.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.KitchenPrinter

internal class KitchenPrinterConnectionUpdate(
    private val onUpdate: (KitchenPrinter) -> Unit,
    private val printer: KitchenPrinter
) : (String) -> Unit {
    override fun invoke(value: String) {
        onUpdate(printer.copy(type = value))
    }
}
