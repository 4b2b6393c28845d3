/*
 * Presents a flow of tag-mapping lists as a flow of tag-id sets; each collection subscribes to the
 * source through a fresh CustomerTagIdsCollector.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.CustomerTagMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CustomerTagIdsFlow(
    private val source: Flow<List<CustomerTagMap>>
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(CustomerTagIdsCollector(collector))
    }
}
