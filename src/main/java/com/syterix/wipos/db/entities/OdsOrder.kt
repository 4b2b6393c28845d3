package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Local Kitchen Display (ODS) table.
 * One row == one queue ticket number for a given day.
 */
/**
 * invoiceId is unique: one ticket per sale. It has no foreign key, so a ticket outlives its
 * invoice.
 */
@Entity(
    tableName = "ods_orders",
    indices = [
        Index(value = ["invoice_id"], unique = true),
        Index(value = ["day_key", "status"])
    ]
)
data class OdsOrder(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long = 0,

    @ColumnInfo(name = "invoice_id") val invoiceId: Long,
    @ColumnInfo(name = "invoice_number") val invoiceNumber: String = "",
    @ColumnInfo(name = "terminal_id") val terminalId: String = "",

    // Calendar day key the order number belongs to.
    @ColumnInfo(name = "day_key") val dayKey: String,

    // Per-day sequential number shown to the customer.
    @ColumnInfo(name = "order_no") val orderNo: Int,

    @ColumnInfo(name = "source") val source: String = "POS",

    // Workflow status; new orders start as PREPARING.
    @ColumnInfo(name = "status") val status: String = "PREPARING",

    @ColumnInfo(name = "customer_name") val customerName: String? = null,

    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "ready_at") val readyAt: Long? = null,
    @ColumnInfo(name = "collected_at") val collectedAt: Long? = null,
)
