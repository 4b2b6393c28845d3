/*
 * Holds the order count and revenue for one table, named by its label.
 */
package com.syterix.wipos.ui.report

data class FnbTableStat(
    val tableLabel: String,
    val count: Int,
    val revenue: Double
)
