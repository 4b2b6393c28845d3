/*
 * Turns a Preferences flow into a Flow<Long> of last stock poll values; each collect subscribes
 * upstream through LastStockPollCollector.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastStockPollFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastStockPollCollector(collector))
    }
}
