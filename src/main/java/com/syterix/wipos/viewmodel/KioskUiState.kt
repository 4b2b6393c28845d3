package com.syterix.wipos.viewmodel

import com.syterix.wipos.model.CartItem

data class KioskUiState(
    val screen: KioskScreen = KioskScreen.Attract,
    val cartItems: List<CartItem> = emptyList(),
    val taxPercent: Double = 0.0,
    val cashierName: String = "KIOSK-1",
    val isLoading: Boolean = false,
    /** Invoice number of the last local sale. */
    val lastInvoiceNumber: String = "",
    /** The ODS order_no of the last created order, if any. */
    val lastOdsOrderNo: String? = null,
    /** Snapshot of the most recently created order. */
    val lastReceiptSnapshot: com.syterix.wipos.model.ReceiptSnapshot? = null,
    /** True while the idle-warning modal is on screen. */
    val showIdleWarning: Boolean = false,
    /** Transient feedback text for the last barcode scan. */
    val scanFeedback: String? = null,
    /** Snapshot of a completed sale awaiting receipt print. */
    val pendingPrintReceipt: com.syterix.wipos.model.ReceiptSnapshot? = null,
) {
    /**
     * Recomputed on every read from cartItems, so totals always match the current cart after a
     * copy.
     */
    val subtotal: Double   get() = cartItems.sumOf { it.lineTotal }
    /**
     * taxPercent is a percentage, not a fraction: subtotal 50.0 at 8.0 gives 4.0, unrounded.
     */
    val taxAmount: Double  get() = subtotal * taxPercent / 100.0
    /**
     * With the example above, total is 54.0.
     */
    val total: Double      get() = subtotal + taxAmount
    /** Total quantity, truncated to an integer. */
    val cartItemCount: Int get() = cartItems.sumOf { it.qty }.toInt()
}
