/*
 * Stores gross revenue split by payment method plus two discount totals; net and average figures
 * are recomputed on each read.
 */
package com.syterix.wipos.ui.report

data class SalesSummary(
    val totalRevenue: Double,
    val transactionCount: Int,
    val cashRevenue: Double,
    val qrRevenue: Double,
    val cardRevenue: Double,
    val myKasihRevenue: Double = 0.0,
    val totalItemDiscount: Double,
    val totalBillDiscount: Double,
) {
    val totalDiscount: Double get() = totalItemDiscount + totalBillDiscount
    /**
     * Subtracts both discount kinds from gross, e.g. 100 minus 10 gives 90.
     */
    val netRevenue: Double get() = totalRevenue - totalDiscount
    /**
     * Averages net, not gross; zero transactions yield 0.0 rather than dividing by zero, e.g. 90
     * over 3 gives 30.
     */
    val avgOrderValue: Double get() = if (transactionCount > 0) netRevenue / transactionCount else 0.0
}
