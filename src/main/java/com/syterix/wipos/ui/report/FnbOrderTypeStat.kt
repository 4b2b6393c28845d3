/*
 * Holds the order count and revenue for one order type.
 */
package com.syterix.wipos.ui.report

data class FnbOrderTypeStat(
    val orderType: String,
    val count: Int,
    val revenue: Double
)
