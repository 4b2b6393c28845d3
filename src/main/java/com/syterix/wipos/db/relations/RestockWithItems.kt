package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster

/**
 * Restock lines attach to their master through matching txnId values.
 */
data class RestockWithItems(
    @Embedded val master: RestockMaster,
    @Relation(parentColumn = "txnId", entityColumn = "txnId")
    val items: List<RestockItem>
)
