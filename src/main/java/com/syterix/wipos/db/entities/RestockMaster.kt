/*
 * Room entity for a restock header in restock_master; RestockItem rows point to its restock_id.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "restock_master"
)
/**
 * timestamp defaults to epoch milliseconds at object creation; itemCount is stored as given, not
 * counted from the items.
 */
data class RestockMaster(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "restock_id") val restockId: Long = 0,
    @ColumnInfo(name = "restock_number") val restockNumber: String,
    @ColumnInfo(name = "supplier_name") val supplierName: String = "",
    @ColumnInfo(name = "remark") val remark: String = "",
    @ColumnInfo(name = "timestamp") val timestamp: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "item_count") val itemCount: Int = 0,
)
