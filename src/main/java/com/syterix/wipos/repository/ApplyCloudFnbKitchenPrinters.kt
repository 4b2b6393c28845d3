package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the kitchen printers JSON pulled from the cloud as-is,
 * overwriting the previous value.
 */
fun applyCloudFnbKitchenPrinters(json: String): suspend (MutablePreferences) -> Unit = { p ->
    p[SettingsRepository.KEY_FNB_KITCHEN_PRINTERS_JSON] = json
}
