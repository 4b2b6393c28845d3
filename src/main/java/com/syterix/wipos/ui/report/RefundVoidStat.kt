/*
 * Holds a count and total amount for one reason and status pair.
 */
package com.syterix.wipos.ui.report

data class RefundVoidStat(
    val reason: String,
    val status: String,
    val count: Int,
    val amount: Double,
)
