package com.syterix.wipos.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Local Kitchen Display (ODS) table.
 * One row == one queue ticket number for a given day.
 */
@Entity(
    tableName = "ods_orders",
    indices = [
        Index("invoiceId"),
        Index("dayKey"),
        Index("status"),
        Index("source"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = CartInvoice::class,
            parentColumns = ["id"],
            childColumns = ["invoiceId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * Deleting the parent CartInvoice cascades to its rows here, and invoiceId must name an existing
 * invoice or the insert fails. The invoiceId index keeps that cascade lookup from scanning the
 * whole table.
 */
data class OdsOrder(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    val invoiceId: Long,
    val invoiceNumber: String = "",
    val terminalId: String = "",

    // Calendar day key the order number belongs to.
    val dayKey: String,

    // Per-day sequential number shown to the customer.
    val orderNo: Int,

    val source: String = "POS",

    // Workflow status; new orders start as PREPARING.
    val status: String = "PREPARING",

    val customerName: String? = null,

    val createdAt: Long = System.currentTimeMillis(),
    val readyAt: Long? = null,
    val collectedAt: Long? = null,
)
