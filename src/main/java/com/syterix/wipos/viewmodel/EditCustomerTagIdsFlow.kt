/*
 * Adapts a mapping-list flow into a tag-id set flow, wrapping the caller's collector in an
 * EditCustomerTagIdsCollector on each collection.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.CustomerTagMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EditCustomerTagIdsFlow(
    private val source: Flow<List<CustomerTagMap>>
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(EditCustomerTagIdsCollector(collector))
    }
}
