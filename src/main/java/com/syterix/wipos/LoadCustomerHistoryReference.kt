/*
 * Turns a customer id callback into a PosViewModel.loadCustomerHistory call, passing the id
 * through unchanged.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

/** Forwards to PosViewModel.loadCustomerHistory. */
internal class LoadCustomerHistoryReference(
    private val receiver: Any,
) : (String) -> Unit {
    /**
     * The cast runs on each call, and a receiver that is not a PosViewModel throws
     * ClassCastException.
     */
    override fun invoke(customerId: String) {
        (receiver as PosViewModel).loadCustomerHistory(customerId)
    }
}
