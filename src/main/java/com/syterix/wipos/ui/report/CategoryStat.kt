/*
 * Holds one category's revenue, quantity sold and transaction count for reports.
 */
package com.syterix.wipos.ui.report

data class CategoryStat(
    val category: String,
    val revenue: Double,
    val qtySold: Double,
    val transactionCount: Int
)
