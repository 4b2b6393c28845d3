/*
 * Maps every Preferences snapshot to the sync-first-failed-at value, emitting 0 downstream when
 * the key is unset, even if unchanged.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SyncFirstFailedAtCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsRepository.KEY_SYNC_FIRST_FAILED_AT] ?: 0L)
    }
}
