/*
 * Wraps a flow of table lists so each collection runs the upstream through a fresh
 * TablesSortCollector, delivering every list already sorted.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.relations.FnbTableWithOrders
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Sorts each emitted list of tables
private class TablesSortFlow(
    private val upstream: Flow<List<FnbTableWithOrders>>
) : Flow<List<FnbTableWithOrders>> {
    
    override suspend fun collect(collector: FlowCollector<List<FnbTableWithOrders>>) {
        upstream.collect(TablesSortCollector(collector))
    }
}
