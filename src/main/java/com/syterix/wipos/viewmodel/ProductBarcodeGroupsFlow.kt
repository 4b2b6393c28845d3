/*
 * Regroups each emitted list of product-to-group link rows into a map from group id to the set of
 * product barcodes in that group.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ProductBarcodeGroupsFlow(
    private val source: Flow<List<ProductAdditionalChargeGroup>>
) : Flow<Map<Long, Set<String>>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, Set<String>>>) {
        source.collect { links ->
            val map = links
                .groupBy { it.groupId }
                .mapValues { (_, rows) -> rows.map { it.productBarcode }.toSet() }
            collector.emit(map)
        }
    }
}
