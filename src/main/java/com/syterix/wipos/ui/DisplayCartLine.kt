package com.syterix.wipos.ui

/**
 * Per-line summary of a cart item for display, including discount, additional charge
 * and the preformatted component lines shown beneath it.
 */
internal data class DisplayCartLine(
    val name: String,
    val unit: String,
    val qty: Double,
    val unitPrice: Double,
    val lineTotal: Double,
    val lineDiscount: Double = 0.0,
    val lineDiscountPercent: Double = 0.0,
    val lineDiscountDesc: String = "",
    val additionalChargeTotal: Double = 0.0,
    val additionalChargeNames: String = "",
    val components: List<String> = emptyList(),
)
