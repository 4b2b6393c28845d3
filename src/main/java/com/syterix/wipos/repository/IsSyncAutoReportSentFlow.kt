package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Whether the sync auto-report has already been sent; false when not stored.
 */
class IsSyncAutoReportSentFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every upstream snapshot yields one Boolean, and repeated equal values are passed on
        // unfiltered.
        upstream.collect(IsSyncAutoReportSentCollector(collector))
    }
}
