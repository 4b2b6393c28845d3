/*
 * Maps every Preferences snapshot to the last stock poll value, emitting 0 downstream when the key
 * is unset.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastStockPollCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsRepository.KEY_LAST_STOCK_POLL] ?: 0L)
    }
}
