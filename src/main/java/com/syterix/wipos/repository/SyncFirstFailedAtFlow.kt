/*
 * Presents a Preferences flow as a Flow<Long> of sync-first-failed-at values, handing every
 * collect to SyncFirstFailedAtCollector.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncFirstFailedAtFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(SyncFirstFailedAtCollector(collector))
    }
}
