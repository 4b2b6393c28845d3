/*
 * Turns a callback taking a customer id, name and phone into a PosViewModel.updateCustomer call.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

/** Forwards to PosViewModel.updateCustomer. */
internal class UpdateCustomerReference(
    private val receiver: Any,
) : (String, String, String) -> Unit {
    /**
     * Receiver must be a PosViewModel, or the cast throws ClassCastException.
     */
    override fun invoke(customerId: String, name: String, phone: String) {
        (receiver as PosViewModel).updateCustomer(customerId, name, phone)
    }
}
