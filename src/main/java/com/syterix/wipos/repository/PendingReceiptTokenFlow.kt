/*
 * Adapts a Preferences flow into a Flow<String> of pending receipt tokens, one emission per
 * upstream snapshot, via PendingReceiptTokenCollector.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PendingReceiptTokenFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PendingReceiptTokenCollector(collector))
    }
}
