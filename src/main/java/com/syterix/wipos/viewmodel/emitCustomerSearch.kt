package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Customer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/** Customer search results for the query; a blank query yields an empty list. */
suspend fun PosViewModel.emitCustomerSearch(collector: FlowCollector<List<Customer>>, q: String) {
    // Blank or whitespace-only queries skip the repository and emit one empty list. Other queries
    // search once per call.
    collector.emitAll(if (q.isBlank()) flowOf(emptyList()) else flow { emit(repository.searchCustomers(q)) })
}
