/*
 * Derives a sorted, duplicate-free list of non-blank category names from each product list the
 * source emits.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class CategoryNamesFlow(
    private val source: Flow<List<Product>>
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect { products ->
            val cats = products.map { it.category }.filter { it.isNotBlank() }.distinct().sorted()
            collector.emit(cats)
        }
    }
}
