/*
 * Turns a query string callback into a PosViewModel.searchCustomers call.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

/** Forwards to PosViewModel.searchCustomers. */
internal class SearchCustomersReference(
    private val receiver: Any,
) : (String) -> Unit {
    /**
     * Receiver must be a PosViewModel, or else the cast throws.
     */
    override fun invoke(query: String) {
        (receiver as PosViewModel).searchCustomers(query)
    }
}
