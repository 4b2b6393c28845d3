/*
 * Holds aggregate sales figures: invoice count, gross, discount and net amounts.
 */
package com.syterix.wipos.db.dao

data class SalesSummary(
    val invoiceCount: Int,
    val grossSales: Double,
    val totalDiscount: Double,
    val netSales: Double
)
