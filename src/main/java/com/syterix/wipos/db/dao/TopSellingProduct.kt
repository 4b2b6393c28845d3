package com.syterix.wipos.db.dao

import androidx.room.ColumnInfo

/**
 * Field names (or their @ColumnInfo names) must match the query's result columns for Room to
 * map them.
 */
data class TopSellingProduct(
    val barcode: String,
    @ColumnInfo(name = "product_name_snapshot") val productNameSnapshot: String,
    val totalQtySold: Double,
    val totalRevenue: Double
)
