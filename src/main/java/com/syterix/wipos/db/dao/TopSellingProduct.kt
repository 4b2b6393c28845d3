package com.syterix.wipos.db.dao

/**
 * Field names must match the query's column aliases for Room to map them.
 */
data class TopSellingProduct(
    val barcode: String,
    val productNameSnapshot: String,
    val totalQtySold: Double,
    val totalRevenue: Double
)
