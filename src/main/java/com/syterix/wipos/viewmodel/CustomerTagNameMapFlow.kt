/*
 * Converts a stream of customer tag lists into a stream of ID-to-name lookup maps, rebuilding the
 * whole map on every upstream emission.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.CustomerTag
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CustomerTagNameMapFlow(
    private val upstream: Flow<List<CustomerTag>>
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        upstream.collect(CustomerTagNameMapCollector(collector))
    }
}
