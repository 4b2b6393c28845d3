/*
 * Picks the repository flow for a search query and forwards all its emissions into the given
 * collector.
 */
package com.syterix.wipos.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun <T> InventoryViewModel.emitSearchResults(
    inner: FlowCollector<T>,
    query: String
) {
    // A blank query lists all active products.
    val flowToCollect = if (query.isBlank()) {
        repository.observeAllActiveProducts()
    } else {
        repository.searchProducts(query)
    }
    inner.emitAll(flowToCollect as Flow<T>)
}
