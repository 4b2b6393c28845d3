package com.syterix.wipos.ui.report

/**
 * itemDiscount is an amount summed directly into DiscountRecord.totalItemDiscount, not a rate.
 */
data class DiscountedItem(
    val name: String,
    val qty: Double,
    val unitPrice: Double,
    val itemDiscount: Double,
    /** Description of the applied item discount. */
    val discountDesc: String
)
