/*
 * Turns each emitted list of modifier group links into a map from group id to its product
 * barcodes, via SpecialInlinedMap4Collector.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.ProductModifierGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialInlinedMap4(
    private val upstream: Flow<List<ProductModifierGroup>>,
) : Flow<Map<Long, Set<String>>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, Set<String>>>) {
        upstream.collect(SpecialInlinedMap4Collector(collector))
    }
}
