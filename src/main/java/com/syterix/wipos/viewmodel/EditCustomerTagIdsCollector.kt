/*
 * Reduces every incoming list of tag mappings to a set of tag ids, dropping duplicates, and
 * forwards it downstream.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.CustomerTagMap
import kotlinx.coroutines.flow.FlowCollector

internal class EditCustomerTagIdsCollector(
    private val downstream: FlowCollector<Set<String>>
) : FlowCollector<List<CustomerTagMap>> {
    override suspend fun emit(value: List<CustomerTagMap>) {
        downstream.emit(value.map { it.tagId }.toSet())
    }
}
