/*
 * Room row for the fnb_orders table, with each order tied to one FnbTable through table_id. The
 * foreign key cascades, so deleting a table removes its orders, and table_id is indexed so lookups
 * and cascades avoid a full table scan.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "fnb_orders",
    foreignKeys = [
        ForeignKey(entity = FnbTable::class, parentColumns = ["table_id"], childColumns = ["table_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["table_id"])
    ]
)
/**
 * An orderId of 0 lets Room assign the key on insert; status and orderType are free strings with
 * no enum check, and syncedToCloud is an int flag.
 */
data class FnbOrder(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "order_id") val orderId: Long = 0,
    @ColumnInfo(name = "table_id") val tableId: Long,
    @ColumnInfo(name = "opened_at") val openedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "covers") val covers: Int = 1,
    @ColumnInfo(name = "cashier_name") val cashierName: String = "",
    @ColumnInfo(name = "note") val note: String = "",
    @ColumnInfo(name = "status") val status: String = "OPEN",
    @ColumnInfo(name = "synced_to_cloud") val syncedToCloud: Int = 0,
    @ColumnInfo(name = "running_number") val runningNumber: Int = 0,
    @ColumnInfo(name = "order_type") val orderType: String = "DINE_IN",
    @ColumnInfo(name = "void_reason") val voidReason: String = ""
)
