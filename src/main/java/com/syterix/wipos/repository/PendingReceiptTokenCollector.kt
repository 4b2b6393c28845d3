/*
 * Maps every Preferences snapshot to the pending receipt token, emitting an empty string
 * downstream when no token is stored.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PendingReceiptTokenCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsRepository.KEY_PENDING_RECEIPT_TOKEN] ?: "")
    }
}
