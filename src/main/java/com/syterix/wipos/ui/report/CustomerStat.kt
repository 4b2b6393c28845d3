/*
 * Holds one customer's total spend, visit count and last visit time.
 */
package com.syterix.wipos.ui.report

data class CustomerStat(
    val key: String,
    val displayName: String,
    val totalSpend: Double,
    val visitCount: Int,
    val lastVisitMs: Long
) {
    /**
     * Zero visits gives 0.0; 90.0 over 3 visits gives 30.0.
     */
    val avgSpend: Double get() = if (visitCount > 0) totalSpend / visitCount else 0.0
}
