package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster

/**
 * Sales items join this invoice through equal orderNo values.
 */
data class InvoiceWithItems(
    @Embedded val invoice: SalesMaster,
    @Relation(parentColumn = "orderNo", entityColumn = "orderNo")
    val items: List<SalesItem>
)
