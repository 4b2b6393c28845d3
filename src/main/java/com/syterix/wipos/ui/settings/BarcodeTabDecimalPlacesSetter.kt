package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

/**
 *  Sets the value decimal places when the input is a number and switches the preset to CUSTOM.
 */
internal class BarcodeTabDecimalPlacesSetter(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Copies from the draft captured at construction, so edits made after construction are not
        // in this copy.
        it.toIntOrNull()?.let { n -> onChange(draft.copy(scaleBarcodePreset = "CUSTOM", scaleValueDecimals = n)) }
    }
}
