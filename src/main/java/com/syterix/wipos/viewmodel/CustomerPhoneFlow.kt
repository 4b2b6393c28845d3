/*
 * Exposes the customer phone from a POS UI state stream, one value per upstream state, through
 * CustomerPhoneCollector.
 */
package com.syterix.wipos.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CustomerPhoneFlow(
    private val upstream: Flow<PosUiState>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(CustomerPhoneCollector(collector))
    }
}
