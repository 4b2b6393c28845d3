/*
 * Room entity for one restock line, linked by restock_id to a restock_master row whose deletion
 * cascades to its lines.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "restock_items",
    foreignKeys = [
        ForeignKey(entity = RestockMaster::class, parentColumns = ["restock_id"], childColumns = ["restock_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["restock_id"])
    ]
)
/**
 * restockId defaults to 0, so set it to a saved master's generated id before inserting; the
 * product name is kept as a snapshot, not linked to a product row.
 */
data class RestockItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "item_id") val itemId: Long = 0,
    @ColumnInfo(name = "restock_id") val restockId: Long = 0,
    @ColumnInfo(name = "barcode") val barcode: String,
    @ColumnInfo(name = "product_name_snapshot") val productNameSnapshot: String,
    @ColumnInfo(name = "qty") val qty: Double,
    @ColumnInfo(name = "unit") val unit: String = "pcs",
    @ColumnInfo(name = "unit_cost") val unitCost: Double = 0.0,
)
