package com.syterix.wipos.ui.report

/**
 * Private to this file; itemIds lets one refund cover several items.
 */
private data class PendingRefund(
    val itemIds: List<Long>,
    val reason: String,
    val returnStock: Boolean,
    val noReturnReason: String,
    val amount: Double,
)
