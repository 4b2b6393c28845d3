package com.syterix.wipos.model

/**
 * Common weighing-scale barcode format presets.
 *
 * Each preset is a tuple of the prefix list plus the 6 offset / format values
 * used as editor form defaults. Choosing [CUSTOM] only records the preset id;
 * selecting any other preset overwrites the preset id, the prefix list and the
 * 6 offsets together so the form never shows a half-applied state.
 *
 *  - [id] is the value stored as the selected preset.
 *  - [applyTo] returns a copy of [AppSettings] with the preset fields replaced.
 */
enum class ScaleBarcodePreset(
    val id: String,
    val label: String,
    val description: String,
    val prefixes: String,
    val itemCodeStart: Int,
    val itemCodeLength: Int,
    val valueStart: Int,
    val valueLength: Int,
    val valueType: String,
    /**
     * Preferred decimal-place count for the value field of this preset.
     */
    val valueDecimals: Int,
) {
    /**
     * These zero offsets are never copied into settings, because applyTo for CUSTOM keeps the
     * operator's existing values.
     */
    CUSTOM(
        id = "CUSTOM",
        label = "Custom",
        description = "Manually configure every field below.",
        prefixes = "",
        itemCodeStart = 0,
        itemCodeLength = 0,
        valueStart = 0,
        valueLength = 0,
        valueType = "PRICE",
        valueDecimals = 2,
    ),

    /**
     * For a 13-digit code the prefix takes positions 0–1, the PLU 2–6 and the value 7–11, leaving
     * position 12 for the EAN-13 check digit.
     */
    EAN13_PRICE_02(
        id = "EAN13_PRICE_02",
        label = "EAN-13 · Price (prefix 02)",
        description = "5-digit PLU + 5-digit price, prefix \"02\". Common on Malaysian retail scales.",
        prefixes = "02",
        itemCodeStart = 2,
        itemCodeLength = 5,
        valueStart = 7,
        valueLength = 5,
        valueType = "PRICE",
        valueDecimals = 2,
    ),

    /**
     * Prefixes are a comma-separated list with no spaces, one entry per accepted two-digit prefix.
     */
    EAN13_PRICE_20_29(
        id = "EAN13_PRICE_20_29",
        label = "EAN-13 · Price (prefix 20–29)",
        description = "5-digit PLU + 5-digit price, prefix range \"20\"–\"29\". Common international in-store variable-price format.",
        prefixes = "20,21,22,23,24,25,26,27,28,29",
        itemCodeStart = 2,
        itemCodeLength = 5,
        valueStart = 7,
        valueLength = 5,
        valueType = "PRICE",
        valueDecimals = 2,
    ),

    /**
     * Same layout as the price preset; only valueType and valueDecimals differ, so the five value
     * digits 01250 read as 1.250 kg here but 12.50 as a price.
     */
    EAN13_WEIGHT_02(
        id = "EAN13_WEIGHT_02",
        label = "EAN-13 · Weight (prefix 02)",
        description = "5-digit PLU + 5-digit weight (kg, 3 decimals), prefix \"02\".",
        prefixes = "02",
        itemCodeStart = 2,
        itemCodeLength = 5,
        valueStart = 7,
        valueLength = 5,
        valueType = "WEIGHT",
        valueDecimals = 3,
    ),

    EAN13_WEIGHT_20_29(
        id = "EAN13_WEIGHT_20_29",
        label = "EAN-13 · Weight (prefix 20–29)",
        description = "5-digit PLU + 5-digit weight (kg, 3 decimals), prefix range \"20\"–\"29\".",
        prefixes = "20,21,22,23,24,25,26,27,28,29",
        itemCodeStart = 2,
        itemCodeLength = 5,
        valueStart = 7,
        valueLength = 5,
        valueType = "WEIGHT",
        valueDecimals = 3,
    );

    /**
     * Apply this preset's tuple to [settings] and return the result. All fields
     * are written together so the form never shows a half-applied state. CUSTOM
     * only sets the preset id, so the operator's typed values survive picking
     * the "Custom" dropdown entry.
     */
    fun applyTo(settings: AppSettings): AppSettings =
        if (this == CUSTOM) settings.copy(scaleBarcodePreset = id)
        else settings.copy(
            scaleBarcodePreset = id,
            scaleBarcodePrefix = prefixes,
            scaleItemCodeStart = itemCodeStart,
            scaleItemCodeLength = itemCodeLength,
            scaleValueStart = valueStart,
            scaleValueLength = valueLength,
            scaleValueType = valueType,
            scaleValueDecimals = valueDecimals,
        )

    /**
     * Matching is on id, not the constant name, so changing an id makes stored settings fall back
     * to CUSTOM and keep their offsets.
     */
    companion object {
        /**
         * Resolve a stored preset id back to the enum. Unknown ids fall back
         * to [CUSTOM].
         */
        fun fromId(id: String): ScaleBarcodePreset =
            entries.firstOrNull { it.id == id } ?: CUSTOM
    }
}
