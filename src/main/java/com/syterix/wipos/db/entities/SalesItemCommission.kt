/*
 * Defines a Room table row holding one commission entry for an item and employee on an invoice,
 * and makes it serializable with kotlinx.serialization. Rows hang off SalesMaster by invoice_id,
 * so deleting or changing an invoice's id cascades to its commission rows.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * The separate indexes let queries by invoice, item or employee avoid full scans.
 */
@Serializable
@Entity(
    tableName = "sales_item_commissions",
    foreignKeys = [
        ForeignKey(entity = SalesMaster::class, parentColumns = ["invoice_id"], childColumns = ["invoice_id"], onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["invoice_id"]),
        Index(value = ["item_id"]),
        Index(value = ["employee_id"])
    ]
)
/**
 * An id of 0 lets Room assign a key on insert, and createdAt takes the device clock in
 * milliseconds when the object is built.
 */
data class SalesItemCommission(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long = 0,
    @ColumnInfo(name = "invoice_id") val invoiceId: Long,
    @ColumnInfo(name = "item_id") val itemId: Long,
    @ColumnInfo(name = "employee_id") val employeeId: String,
    @ColumnInfo(name = "percent_snapshot") val percentSnapshot: Double,
    @ColumnInfo(name = "basis_snapshot") val basisSnapshot: String,
    @ColumnInfo(name = "base_amount") val baseAmount: Double,
    @ColumnInfo(name = "commission_amount") val commissionAmount: Double,
    @ColumnInfo(name = "reversed", defaultValue = "0") val reversed: Boolean = false,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
