/*
 * Turns a callback taking a customer id, a tag id and an enabled flag into a
 * PosViewModel.setTagForCustomer call, keeping the argument order.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

/** Forwards to PosViewModel.setTagForCustomer. */
internal class SetTagForCustomerReference(
    private val receiver: Any,
) : (String, String, Boolean) -> Unit {
    /**
     * The cast runs on each call and throws when receiver is not a PosViewModel.
     */
    override fun invoke(customerId: String, tagId: String, enabled: Boolean) {
        (receiver as PosViewModel).setTagForCustomer(customerId, tagId, enabled)
    }
}
