/*
 * Hands a Customer entity straight to PosViewModel.selectCustomer as a one-argument function
 * value.
 */
package com.syterix.wipos

import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.viewmodel.PosViewModel

private class SelectCustomerRef(private val viewModel: PosViewModel) : (Customer) -> Unit {
    override fun invoke(customer: Customer) = viewModel.selectCustomer(customer)
}
