package com.syterix.wipos.db.dao

import androidx.room.ColumnInfo

/**
 * One row of the per-product revenue report.
 */
data class ProductRevenueStat(
    @ColumnInfo(name = "barcode")                 val barcode: String,
    @ColumnInfo(name = "product_name_snapshot")   val productNameSnapshot: String,
    @ColumnInfo(name = "totalQtySold")            val totalQtySold: Double,
    @ColumnInfo(name = "totalCost")               val totalCost: Double,
    @ColumnInfo(name = "totalRevenue")            val totalRevenue: Double,
    @ColumnInfo(name = "totalDiscount")           val totalDiscount: Double,
    @ColumnInfo(name = "unit")                    val unit: String = "pcs",
    @ColumnInfo(name = "category")                val category: String = ""
)
