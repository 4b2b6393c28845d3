/*
 * Holds the customer-display state as four process-wide MutableStateFlow values: one for the cart
 * and one each for the payment QR, success and receipt-QR overlays. Callers push whole replacement
 * objects through update and the show and clear functions. The customer display screen collects
 * each flow, so a write reaches that screen on its next recomposition. The flows are independent
 * of each other; which overlay covers which is decided by the screen that reads them.
 */
package com.syterix.wipos.ui

import com.syterix.wipos.model.CartItem
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Cart state for the customer display.
 */
object CustomerDisplayBridge {
    /**
     * Money fields are plain Doubles that the screen only formats to two decimals. The last three
     * fields are display settings rather than cart data, which is why clear() carries them over.
     */
    data class CartSnapshot(
        val items: List<CartItem> = emptyList(),
        val subtotal: Double = 0.0,
        val discountAmount: Double = 0.0,
        val discountPercent: Double = 0.0,
        val discountDesc: String = "",
        val taxPercent: Double = 0.0,
        val taxAmount: Double = 0.0,
        val total: Double = 0.0,
        val idleMessage: String = "Welcome",
        val companyName: String = "",
        val idleTimeoutSecs: Int = 30,
    )

    /** QR code overlay shown during payment. */
    data class QrOverlay(
        val visible: Boolean = false,
        val qrContent: String = "",
        val amount: Double = 0.0,
    )

    /** Success overlay after payment. */
    data class SuccessOverlay(
        val visible: Boolean = false,
        val total: Double = 0.0,
        val receiptToken: String = "",
    )

    /**
     * A StateFlow keeps only the latest value, and assigning a snapshot equal to the current one
     * does not notify collectors.
     */
    val state = MutableStateFlow(CartSnapshot())
    val successState = MutableStateFlow(SuccessOverlay())
    val qrState = MutableStateFlow(QrOverlay())

    /** Receipt QR overlay shown after payment completion. */
    data class ReceiptOverlay(
        val visible: Boolean = false,
        val invoiceNumber: String = "",
        val receiptUrl: String = "",
    )
    val receiptState = MutableStateFlow(ReceiptOverlay())

    fun update(snapshot: CartSnapshot) {
        state.value = snapshot
    }

    /** Show receipt QR overlay after payment. */
    fun showReceiptQr(invoiceNumber: String, receiptUrl: String) {
        receiptState.value = ReceiptOverlay(
            visible = true,
            invoiceNumber = invoiceNumber,
            receiptUrl = receiptUrl,
        )
    }

    /** Clear receipt QR. */
    fun clearReceiptQr() {
        receiptState.value = ReceiptOverlay()
    }

    /**
     * Empties the cart but keeps idleMessage, companyName and idleTimeoutSecs, so the idle screen
     * still shows the configured greeting, brand and slideshow delay; every money field returns to
     * 0.0.
     */
    fun clear() {
        state.value = CartSnapshot(
            idleMessage  = state.value.idleMessage,
            companyName  = state.value.companyName,
            idleTimeoutSecs = state.value.idleTimeoutSecs,
        )
    }

    /**
     * A blank receiptToken makes the success overlay show only the amount, with no receipt QR
     * beside it.
     */
    fun showSuccess(total: Double, receiptToken: String = "") {
        successState.value = SuccessOverlay(
            visible = true,
            total = total,
            receiptToken = receiptToken,
        )
    }

    fun clearSuccess() {
        successState.value = SuccessOverlay()
    }

    /** Show QR code overlay on customer display during a payment. */
    fun showQr(content: String, amount: Double) {
        qrState.value = QrOverlay(visible = true, qrContent = content, amount = amount)
    }

    /** Clear QR overlay. */
    fun clearQr() {
        qrState.value = QrOverlay()
    }
}
