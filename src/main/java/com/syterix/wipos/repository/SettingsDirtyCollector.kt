/*
 * Maps every Preferences snapshot to the settings-dirty flag, so an absent key reaches downstream
 * as false, not null.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SettingsDirtyCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsRepository.KEY_SETTINGS_DIRTY] ?: false)
    }
}
