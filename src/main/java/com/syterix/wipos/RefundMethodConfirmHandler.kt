/*
 * Runs when a refund method is picked. It sends the pending refund's invoice, items, reason and
 * stock choice to the report view model along with that method, plus a completion callback that
 * carries the method and the success-receipt state.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.ReceiptSnapshot

internal class RefundMethodConfirmHandler(
    private val activity: MainActivity,
    private val pending: PendingCheckoutRefund,
    private val refundSuccessReceipt: MutableState<ReceiptSnapshot?>,
    private val pendingRefundConfirm: MutableState<PendingCheckoutRefund?>,
) : (String) -> Unit {
    override fun invoke(method: String) {
        activity.reportViewModel.processRefund(
            invoiceId = pending.invoice.invoiceId,
            itemIds = pending.itemIds,
            reason = pending.reason,
            returnStock = pending.returnStock,
            noReturnReason = pending.noReturnReason,
            refundMethod = method,
            onRefundCompleted = RefundCompletionHandler(
                activity = activity,
                method = method,
                refundSuccessReceipt = refundSuccessReceipt,
            ),
        )
        // The confirmation is cleared as soon as the request is handed off, without waiting for
        // the refund to finish.
        pendingRefundConfirm.value = null
    }
}
