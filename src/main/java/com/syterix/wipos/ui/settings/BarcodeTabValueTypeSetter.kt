package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

/**
 *  Sets the barcode data field and switches the preset to CUSTOM.
 */
internal class BarcodeTabValueTypeSetter(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {
    /**
     * The value type is stored without checks, and the preset becomes CUSTOM for any value.
     */
    override fun invoke(it: String) =
        onChange(draft.copy(scaleValueType = it, scaleBarcodePreset = "CUSTOM"))
}
