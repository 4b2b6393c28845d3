package com.syterix.wipos.model

import java.util.UUID

/**
 * An item in the shopping cart.
 * [variantQty] = units per sale variant (e.g. 12 for a dozen).
 * [qty] = number of variants ordered.
 */
data class CartItem(
    val barcode: String,
    val productName: String,
    val variantName: String = "", // empty = base unit; e.g. "Dozen", "Box"
    val unit: String,
    val unitCost: Double,
    val unitPrice: Double,
    val qty: Double,
    val variantQty: Double = 1.0,
    val lineDiscount: Double = 0.0, // flat discount applied directly to this line
    val lineDiscountPercent: Double = 0.0, // percent discount on this line
    val lineDiscountDesc: String = "", // reason/description for the discount
    // Additional charges attached to this line.
    val additionalChargeIds: Set<Long> = emptySet(),
    val additionalChargeNames: String = "", // names for display/receipt
    val additionalChargeTotal: Double = 0.0, // sum of amounts per unit from attached charges
    // Auto-generated id so two lines of the same variant stay distinct.
    val lineId: String = UUID.randomUUID().toString(),
    // ── Package link ─────────────────────────────────────────────────────────
    // Lines that share a packageGroupId belong to one package (e.g. สำรับ 199).
    val packageGroupId: String? = null,
    val packageLabel: String? = null, // e.g. "สำรับ 199"
    val packageQty: Double = 1.0,
    val employeeId: String? = null,
) {
    /** Line total including additional charges, minus the flat line discount (never negative). */
    val lineTotal: Double get() = ((unitPrice + additionalChargeTotal) * qty - lineDiscount.coerceAtLeast(0.0)).coerceAtLeast(0.0)
}
