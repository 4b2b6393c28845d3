package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

/**
 *  Sets the barcode prefixes and switches the preset to CUSTOM.
 */
internal class BarcodeTabStringSetter(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {
    /**
     * Any string is accepted, including empty, and editing always marks the preset CUSTOM.
     */
    override fun invoke(it: String) =
        onChange(draft.copy(scaleBarcodePreset = "CUSTOM", scaleBarcodePrefix = it))
}
