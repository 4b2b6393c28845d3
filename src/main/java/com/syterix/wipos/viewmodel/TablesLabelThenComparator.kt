package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.relations.FnbTableWithOrders

/** Tables: then by natural human order on each table's label. */
class TablesLabelThenComparator(
    private val thenComparator: Comparator<FnbTableWithOrders>,
) : Comparator<FnbTableWithOrders> {
    override fun compare(
        a: FnbTableWithOrders,
        b: FnbTableWithOrders,
    ): Int {
        val primary = thenComparator.compare(a, b)
        // The label only breaks ties when the wrapped comparator returns 0, such as for tables in
        // one section.
        return if (primary != 0) primary else naturalCompare(a.table.label, b.table.label)
    }
}
