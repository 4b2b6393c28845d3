package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * A blank name leaves the stored store name unchanged; the other three fields always overwrite.
 */
fun applyCloudBusinessInfo(
    name: String,
    address: String,
    phone: String,
    regNo: String,
): suspend (MutablePreferences) -> Unit = { p ->
    if (name.isNotBlank()) p[SettingsRepository.KEY_STORE_NAME] = name
    // Address, reg no and phone are written even when blank. Phone comes before regNo, as in the
    // positional callers (SyncWorker, SettingsViewModel).
    p[SettingsRepository.KEY_STORE_ADDRESS] = address
    p[SettingsRepository.KEY_STORE_REG_NO] = regNo
    p[SettingsRepository.KEY_STORE_PHONE] = phone
}
