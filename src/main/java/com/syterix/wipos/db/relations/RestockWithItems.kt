package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster

/**
 * Restock lines attach to their master through matching restock_id values.
 */
data class RestockWithItems(
    @Embedded val master: RestockMaster,
    @Relation(parentColumn = "restock_id", entityColumn = "restock_id")
    val items: List<RestockItem>
)
