package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster

/**
 * Sales items join this invoice through equal invoice_id values.
 */
data class InvoiceWithItems(
    @Embedded val invoice: SalesMaster,
    @Relation(parentColumn = "invoice_id", entityColumn = "invoice_id")
    val items: List<SalesItem>
)
