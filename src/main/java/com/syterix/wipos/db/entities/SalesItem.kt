package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoded; a missing createdAt then takes the decoding
 * time, not the time of sale.
 */
@Serializable
data class SalesItem(
    val itemId: Long = 0,
    val invoiceId: Long,
    val barcode: String,
    val productNameSnapshot: String,
    val quantitySold: Double,
    val variantQty: Double = 1.0,
    val unitCost: Double,
    val unitPrice: Double,
    val lineDiscount: Double = 0.0,
    val lineDiscountDesc: String = "",
    val lineTotal: Double,
    val additionalChargeNamesSnapshot: String = "",
    val additionalChargeTotal: Double = 0.0,
    val isRefunded: Boolean = false,
    val refundedQty: Double = 0.0,
    val createdAt: Long = System.currentTimeMillis(),
    val packageGroupId: String? = null,
    val packageLabel: String? = null,
    val employeeId: String? = null,
    val discountRuleId: String? = null,
)
