package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * A single settlement against a sales invoice, one row per tender line.
 * An invoice can be paid by one method or split across several.
 */
@Serializable
@Entity(
    tableName = "sales_payments",
    foreignKeys = [
        ForeignKey(entity = SalesMaster::class, parentColumns = ["invoice_id"], childColumns = ["invoice_id"], onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["invoice_id"])
    ]
)
data class SalesPayment(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "payment_id") val paymentId: Long = 0,
    @ColumnInfo(name = "invoice_id") val invoiceId: Long,
    @ColumnInfo(name = "method") val method: String,
    @ColumnInfo(name = "amount") val amount: Double,
    /** Tendered amount. Defaults to [amount]. */
    @ColumnInfo(name = "tendered") val tendered: Double = amount,
    /** Change returned. */
    @ColumnInfo(name = "change_given") val changeGiven: Double = 0.0,
    /** Free-text reference. */
    @ColumnInfo(name = "reference") val reference: String = "",
    @ColumnInfo(name = "sort_order") val sortOrder: Int = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
