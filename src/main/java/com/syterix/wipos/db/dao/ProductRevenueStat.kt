package com.syterix.wipos.db.dao

import androidx.room.ColumnInfo

/**
 * One row of the per-product revenue report.
 */
data class ProductRevenueStat(
    @ColumnInfo(name = "barcode")                 val barcode: String,
    @ColumnInfo(name = "product_name_snapshot")   val productNameSnapshot: String,
    @ColumnInfo(name = "total_qty_sold")          val totalQtySold: Double,
    @ColumnInfo(name = "total_cost")              val totalCost: Double,
    @ColumnInfo(name = "total_revenue")           val totalRevenue: Double,
    @ColumnInfo(name = "total_discount")          val totalDiscount: Double,
    @ColumnInfo(name = "unit")                    val unit: String = "pcs",
    @ColumnInfo(name = "category")                val category: String = ""
)
