package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

/**
 *  Sets the barcode layout decimal resolution when the input is a number and switches the preset to CUSTOM.
 */
internal class BarcodeTabIntSetter4(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Empty input from clearing the field is ignored, so the previous resolution stays.
        it.toIntOrNull()?.let { n -> onChange(draft.copy(barcodeTokenPreset = "CUSTOM", barcodeLayoutDecimalResolution = n)) }
    }
}
