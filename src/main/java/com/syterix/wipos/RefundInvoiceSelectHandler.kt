package com.syterix.wipos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.SalesMaster

/**
 * Refund flow: user picks an invoice from the search. Stores it in [refundInvoice], closes the
 * search and loads the invoice's items.
 */
internal class RefundInvoiceSelectHandler(
    private val activity: MainActivity,
    private val refundInvoice: MutableState<SalesMaster?>,
    private val showRefundSearch: MutableState<Boolean>,
) : (SalesMaster) -> Unit {
    /**
     * The search is closed before the item load starts, and items are fetched by invoiceId.
     */
    override fun invoke(inv: SalesMaster) { refundInvoice.value = inv; showRefundSearch.value = false; activity.reportViewModel.loadItemsForInvoice(inv.invoiceId) }
}
