package com.syterix.wipos.ui.report

/**
 * itemIds lets one refund cover several items; the invoice is held by the screen.
 */
internal data class PendingRefund(
    val itemIds: List<Long>,
    val reason: String,
    val returnStock: Boolean,
    val noReturnReason: String,
    val amount: Double,
)
