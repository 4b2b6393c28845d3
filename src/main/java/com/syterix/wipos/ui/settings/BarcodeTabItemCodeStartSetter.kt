package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

/**
 *  Sets where the item code starts when the input is a number and switches the preset to CUSTOM.
 */
internal class BarcodeTabItemCodeStartSetter(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Non-numeric or empty input, such as "12a", is dropped without calling onChange, so the
        // digits stay unchanged.
        it.toIntOrNull()?.let { n -> onChange(draft.copy(scaleBarcodePreset = "CUSTOM", scaleItemCodeStart = n)) }
    }
}
