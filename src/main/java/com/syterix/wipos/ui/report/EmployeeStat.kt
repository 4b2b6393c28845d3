/*
 * Holds one cashier's revenue, transaction count and cash variance.
 */
package com.syterix.wipos.ui.report

data class EmployeeStat(
    val cashierName: String,
    val revenue: Double,
    val transactionCount: Int,
    val cashVariance: Double
) {
    /**
     * Zero transactions gives 0.0; 100.0 over 4 gives 25.0.
     */
    val avgTicket: Double get() = if (transactionCount > 0) revenue / transactionCount else 0.0
}
