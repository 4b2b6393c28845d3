/*
 * Orders each emitted list of tables with their orders by section, then label, and passes the
 * newly sorted list downstream, one emission per input.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.relations.FnbTableWithOrders
import kotlinx.coroutines.flow.FlowCollector

// Collector for sorting tables flow
internal class TablesSortCollector(
    private val downstream: FlowCollector<List<FnbTableWithOrders>>
) : FlowCollector<List<FnbTableWithOrders>> {
    
    // Sort by section, then by table name
    override suspend fun emit(value: List<FnbTableWithOrders>) {
        // Labels compare as plain Strings, case-sensitive and not numeric, so within one section
        // "T10" sorts before "T2".
        val sorted = value.sortedWith(
            compareBy<FnbTableWithOrders> { it.table.section }
                .thenComparator { a, b -> a.table.label.compareTo(b.table.label) }
        )
        downstream.emit(sorted)
    }
}
