package com.syterix.wipos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster

/**
 * Refund sheet confirm: sums the line totals of the selected [items], stashes a
 * [PendingCheckoutRefund] for confirmation and clears [refundInvoice], closing the selector sheet.
 */
internal class RefundConfirmHandler(
    private val items: List<SalesItem>,
    private val inv: SalesMaster,
    private val pendingRefundConfirm: MutableState<PendingCheckoutRefund?>,
    private val refundInvoice: MutableState<SalesMaster?>,
) : (List<Long>, String, Boolean, String) -> Unit {
    override fun invoke(itemIds: List<Long>, reason: String, returnStock: Boolean, noReturnReason: String) {
        // Ids missing from items add nothing to the sum but are still passed on in itemIds. A
        // repeated id counts its line once.
        val selected = items.filter { it.itemId in itemIds }
        // Line totals of 12.50 and 7.50 give 20.00. An empty selection gives zero.
        val requestedAmount = selected.sumOf { it.lineTotal }
        pendingRefundConfirm.value = PendingCheckoutRefund(
            invoice = inv, itemIds = itemIds, reason = reason, returnStock = returnStock,
            noReturnReason = noReturnReason, amount = requestedAmount,
        )
        // Clearing is safe here because the pending refund holds inv from the constructor.
        refundInvoice.value = null
    }
}
