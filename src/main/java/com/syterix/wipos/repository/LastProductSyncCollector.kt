/*
 * Maps every DataStore Preferences snapshot to the last product sync value, emitting 0 downstream
 * when the key is unset.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastProductSyncCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsRepository.KEY_LAST_PRODUCT_SYNC] ?: 0L)
    }
}
