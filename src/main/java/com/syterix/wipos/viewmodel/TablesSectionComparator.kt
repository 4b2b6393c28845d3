/*
 * Orders tables by their section with compareValues, which ranks a null section before any
 * non-null section.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.relations.FnbTableWithOrders

/** Tables: by each table's section. */
class TablesSectionComparator : Comparator<FnbTableWithOrders> {
    override fun compare(
        a: FnbTableWithOrders,
        b: FnbTableWithOrders,
    ): Int = compareValues(a.table.section, b.table.section)
}
