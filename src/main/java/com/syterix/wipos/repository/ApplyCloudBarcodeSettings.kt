package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences
import org.json.JSONObject

/**
 * Applies barcode scale config overrides (the SCALE_BARCODE_* block).
 * Only keys present in the JSON are written.
 */
fun applyCloudBarcodeSettings(json: JSONObject): suspend (MutablePreferences) -> Unit = { p ->
    if (json.has("scale_barcode_enabled")) p[SettingsRepository.KEY_SCALE_BARCODE_ENABLED] = json.optBoolean("scale_barcode_enabled")
    if (json.has("scale_barcode_preset")) p[SettingsRepository.KEY_SCALE_BARCODE_PRESET] = json.optString("scale_barcode_preset")
    if (json.has("scale_barcode_prefix")) p[SettingsRepository.KEY_SCALE_BARCODE_PREFIX] = json.optString("scale_barcode_prefix")
    if (json.has("scale_item_code_start")) p[SettingsRepository.KEY_SCALE_ITEM_CODE_START] = json.optInt("scale_item_code_start")
    if (json.has("scale_item_code_length")) p[SettingsRepository.KEY_SCALE_ITEM_CODE_LENGTH] = json.optInt("scale_item_code_length")
    if (json.has("scale_value_start")) p[SettingsRepository.KEY_SCALE_VALUE_START] = json.optInt("scale_value_start")
    if (json.has("scale_value_length")) p[SettingsRepository.KEY_SCALE_VALUE_LENGTH] = json.optInt("scale_value_length")
    if (json.has("scale_value_type")) p[SettingsRepository.KEY_SCALE_VALUE_TYPE] = json.optString("scale_value_type")
    if (json.has("scale_value_decimals")) p[SettingsRepository.KEY_SCALE_VALUE_DECIMALS] = json.optInt("scale_value_decimals")
}
