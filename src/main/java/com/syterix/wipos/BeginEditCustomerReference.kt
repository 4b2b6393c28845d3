/*
 * Turns a customer id callback into a PosViewModel.beginEditCustomer call.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

/** Forwards to PosViewModel.beginEditCustomer. */
internal class BeginEditCustomerReference(
    private val receiver: Any,
) : (String) -> Unit {
    /**
     * Throws ClassCastException unless receiver is a PosViewModel.
     */
    override fun invoke(customerId: String) {
        (receiver as PosViewModel).beginEditCustomer(customerId)
    }
}
