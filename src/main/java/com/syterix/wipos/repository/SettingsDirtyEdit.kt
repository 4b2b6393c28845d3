/*
 * Callable edit that writes the given dirty flag into a MutablePreferences, overwriting any
 * earlier value under that key.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsDirtyEdit(
    private val dirty: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[SettingsRepository.KEY_SETTINGS_DIRTY] = dirty
    }
}
