/*
 * Wraps a Preferences flow as a Flow<Boolean> of the settings-dirty flag; each collect subscribes
 * upstream through SettingsDirtyCollector.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsDirtyFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SettingsDirtyCollector(collector))
    }
}
