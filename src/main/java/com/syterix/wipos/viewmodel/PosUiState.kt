/*
 * Holds the point-of-sale screen as one immutable snapshot of cart, search, discount, customer,
 * payment and checkout flags, and works out bill totals from it on each read. Totals chain from
 * subtotal through discount and tax to total, and a free-of-charge bill zeroes both tax and total.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.UiProductVariant

data class PosUiState(
    val cartItems: List<CartItem> = emptyList(),
    val searchQuery: String = "",
    val searchResults: List<Product> = emptyList(),
    val billRemark: String = "",
    val primaryEmployeeId: String? = null,
    val discountAmount: Double = 0.0,
    val discountPercent: Double = 0.0,
    val discountDesc: String = "",
    val discountRuleId: String? = null,
    val isFocBill: Boolean = false,
    val customerName: String = "",
    val customerPhone: String = "",
    val paymentMethod: String = "CASH",
    val isLoading: Boolean = false,
    val taxPercent: Double = 0.0,
    val cashierName: String = "",
    val pendingVariantProduct: UiProduct? = null,
    val pendingVariantList: List<UiProductVariant> = emptyList(),
    val checkoutLocked: Boolean = false,
    val lastPayments: List<PaymentLine> = emptyList(),
    val pendingReceiptToken: String = "",
    val isCheckingOut: Boolean = false
) {
    /**
     * An empty cart gives 0.0.
     */
    val subtotal: Double get() = cartItems.sumOf { it.lineTotal }
    /**
     * Clamped so a discount above the subtotal gives 0.0, not a negative amount; subtotal 50 with
     * discount 80 gives 0.0.
     */
    private val afterDiscount: Double get() = (subtotal - discountAmount).coerceAtLeast(0.0)
    /**
     * Tax is charged on the discounted amount: subtotal 200, discount 20 and tax 5 give 180 × 5 /
     * 100 = 9.0.
     */
    val taxAmount: Double get() = if (isFocBill) 0.0 else afterDiscount * taxPercent / 100.0
    /**
     * Continuing that example, the total is 180 + 9 = 189.0.
     */
    val total: Double get() = if (isFocBill) 0.0 else afterDiscount + taxAmount
    val isEmpty: Boolean get() = cartItems.isEmpty()
    val itemCount: Int get() = cartItems.size
    /** Distinct staff count: union of primary + per-line employees. */
    val staffCount: Int get() = (cartItems.mapNotNull { it.employeeId } + listOfNotNull(primaryEmployeeId)).toSet().size
}
