package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

/**
 *  Sets the value length when the input is a number and switches the preset to CUSTOM.
 */
internal class BarcodeTabValueLengthSetter(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Empty input from clearing the field is ignored, so the previous length stays.
        it.toIntOrNull()?.let { n -> onChange(draft.copy(scaleBarcodePreset = "CUSTOM", scaleValueLength = n)) }
    }
}
