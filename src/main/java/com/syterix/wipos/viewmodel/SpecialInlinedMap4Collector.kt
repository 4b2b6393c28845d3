package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.ProductModifierGroup
import kotlinx.coroutines.flow.FlowCollector

/** Maps each modifier group id to the set of product barcodes linked to it. */
class SpecialInlinedMap4Collector(
    private val downstream: FlowCollector<Map<Long, Set<String>>>,
) : FlowCollector<List<ProductModifierGroup>> {
    override suspend fun emit(value: List<ProductModifierGroup>) {
        // groupBy keeps first-seen group order. An empty list emits an empty map.
        val byGroup = value.groupBy { it.groupId }
        val transformed: Map<Long, Set<String>> = byGroup.mapValues { (_, links) ->
            links.map { it.productBarcode }.toSet()
        }
        downstream.emit(transformed)
    }
}
