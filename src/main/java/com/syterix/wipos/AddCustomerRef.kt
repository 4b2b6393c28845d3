/*
 * Adapts PosViewModel.addCustomer into a four-argument function value, passing name, phone, email
 * and group tags through unchanged.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class AddCustomerRef(private val viewModel: PosViewModel) : (String, String, String, Set<String>) -> Unit {
    override fun invoke(name: String, phone: String, email: String, groupTags: Set<String>) =
        viewModel.addCustomer(name, phone, email, groupTags)
}
