/*
 * Room attaches each FnbOrder row whose table_id matches to this table.
 */
package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbTable

data class FnbTableWithOrders(
    @Embedded val table: FnbTable,
    @Relation(parentColumn = "table_id", entityColumn = "table_id")
    val orders: List<FnbOrder>
) {
    /**
     * Takes the first order whose status is exactly "OPEN"; with none it is null, which makes
     * isOccupied false.
     */
    val openOrder: FnbOrder? get() = orders.firstOrNull { it.status == "OPEN" }
    val isOccupied: Boolean get() = openOrder != null
}
