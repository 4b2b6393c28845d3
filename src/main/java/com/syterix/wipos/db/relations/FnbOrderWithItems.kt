/*
 * Room loads an order with every item sharing its order_id, and the getters recompute their values
 * from that list on each read.
 */
package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbOrderItem

data class FnbOrderWithItems(
    @Embedded val order: FnbOrder,
    @Relation(
        parentColumn = "order_id",
        entityColumn = "order_id"
    )
    val items: List<FnbOrderItem>
){
    /**
     * Sums lineTotal over all items, so an order with no items gives 0.0.
     */
    val subtotal: Double get() = items.sumOf { it.lineTotal }
    val unFiredItems: List<FnbOrderItem> get() = items.filter { !it.firedToKitchen }
}
