/*
 * Converts each emitted list of tag mappings into its distinct set of tag ids before passing it
 * downstream.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.CustomerTagMap
import kotlinx.coroutines.flow.FlowCollector

internal class CustomerTagIdsCollector(
    private val downstream: FlowCollector<Set<String>>
) : FlowCollector<List<CustomerTagMap>> {
    override suspend fun emit(value: List<CustomerTagMap>) {
        downstream.emit(value.map { it.tagId }.toSet())
    }
}
