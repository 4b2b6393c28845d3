/*
 * Turns a callback taking a name, phone, email and tag ids into a PosViewModel.addCustomer call.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

/** Forwards to PosViewModel.registerCustomer. */
internal class RegisterCustomerReference(
    private val receiver: Any,
) : (String, String, String, Set<String>) -> Unit {
    /**
     * The call goes to addCustomer with the arguments in the same order, and receiver must be a
     * PosViewModel.
     */
    override fun invoke(name: String, phone: String, email: String, tagIds: Set<String>) {
        (receiver as PosViewModel).addCustomer(name, phone, email, tagIds)
    }
}
