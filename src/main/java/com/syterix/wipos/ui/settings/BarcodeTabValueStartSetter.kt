package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

/**
 *  Sets where the value starts when the input is a number and switches the preset to CUSTOM.
 */
internal class BarcodeTabValueStartSetter(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {
    override fun invoke(it: String) {
        // A negative value such as "-2" parses and passes through, since no range check happens
        // here.
        it.toIntOrNull()?.let { n -> onChange(draft.copy(scaleBarcodePreset = "CUSTOM", scaleValueStart = n)) }
    }
}
