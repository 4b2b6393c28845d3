/*
 * Holds one product's sold quantity and revenue, identified by barcode.
 */
package com.syterix.wipos.ui.report

data class ProductStat(
    val barcode: String,
    val name: String,
    val category: String,
    val qtySold: Double,
    val revenue: Double,
    val unit: String,
)
