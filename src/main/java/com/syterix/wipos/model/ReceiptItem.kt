/*
 * Immutable value for one line of a receipt, with its pricing, line discount and added charges.
 */
package com.syterix.wipos.model

/**
 * Nothing here computes lineTotal; it is stored as passed in, and ReceiptSnapshot keeps these in
 * its items list.
 */
data class ReceiptItem(
    val name: String,
    val qty: Double,
    val unit: String,
    val unitPrice: Double,
    val lineDiscount: Double,
    val lineDiscountDesc: String = "",
    val lineTotal: Double,
    val additionalChargeNames: String = "",
    val additionalChargeTotal: Double = 0.0
)
