package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

/**
 *  Sets the item code length when the input is a number and switches the preset to CUSTOM.
 */
internal class BarcodeTabItemCodeLengthSetter(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {
    override fun invoke(it: String) {
        // A number outside Int range, such as "3000000000", parses to null and leaves the draft
        // unchanged.
        it.toIntOrNull()?.let { n -> onChange(draft.copy(scaleBarcodePreset = "CUSTOM", scaleItemCodeLength = n)) }
    }
}
