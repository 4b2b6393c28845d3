package com.syterix.wipos.viewmodel

import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.model.ReceiptSnapshot

/**
 * One-shot UI events.
 */
sealed class PosEvent {
    /**
     * The checkout transaction committed successfully, with the
     * [ReceiptSnapshot] of the completed sale.
     */
    data class CheckoutSuccess(
        val invoiceId: Long,
        val invoiceNumber: String,
        val changeGiven: Double,
        val receipt: ReceiptSnapshot,
        /**
         * ODS order linked to this invoice, or null when there is none.
         */
        val odsOrderId: Long? = null,
        val odsOrderNo: String? = null
    ) : PosEvent()

    /**
     * Basket was parked successfully as a held invoice.
     */
    data class HoldSuccess(
        val invoiceId: Long
    ) : PosEvent()

    /**
     * Message for the UI to display.
     */
    data class ShowMessage(val message: String) : PosEvent()

    /**
     * Checkout save failed after payments were already captured. Carries
     * the captured payment lines and the underlying [error] message.
     */
    data class PaymentCaptureUnsaved(
        val payments: List<PaymentLine>,
        val error: String
    ) : PosEvent() {
        /** What was taken: the sum of the captured legs. */
        val amount: Double get() = payments.sumOf { it.amount }
        /** The gateway's reference of the captured payment, if any. */
        val paymentUuid: String? get() = payments.firstOrNull { it.reference.isNotBlank() }?.reference
    }
}
