/*
 * A no-argument function value that calls PosViewModel.clearCustomer on every invocation.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class ClearCustomerRef(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearCustomer()
}
