package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.KitchenPrinter

/**
 * Replaces only printMode. Other fields keep the values captured at construction.
 */
internal class KitchenPrinterItemsUpdate(
    private val onUpdate: (KitchenPrinter) -> Unit,
    private val printer: KitchenPrinter
) : (String) -> Unit {
    override fun invoke(value: String) {
        onUpdate(printer.copy(printMode = value))
    }
}
