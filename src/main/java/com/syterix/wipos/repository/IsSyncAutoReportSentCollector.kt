/*
 * Adapts a collector of DataStore Preferences into a collector of Booleans, forwarding the sync
 * auto-report-sent flag and emitting false when the key is absent.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector wrapper for [IsSyncAutoReportSentFlow] that extracts the boolean.
 */
class IsSyncAutoReportSentCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsRepository.KEY_SYNC_AUTO_REPORT_SENT] ?: false)
    }
}
