package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun PosViewModel.emitProductSearch(collector: FlowCollector<List<Product>>, q: String) {
    // A blank query yields an empty result list instead of hitting the repository.
    val flow: Flow<List<Product>> = if (q.isBlank()) flowOf(emptyList()) else repository.searchProducts(q)
    // emitAll suspends until the chosen flow completes, and passes on every list it emits.
    collector.emitAll(flow)
}
