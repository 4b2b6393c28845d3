package com.syterix.wipos

import com.syterix.wipos.model.HeldBill

/** Recalls a held bill by its invoice id. */
class RecallBillAction(private val activity: MainActivity) : (HeldBill) -> Unit {
    override fun invoke(bill: HeldBill) {
        // Only the invoice id reaches the view model; other held-bill fields are unused.
        activity.posViewModel.recallBill(bill.invoiceId)
    }
}
