/*
 * A no-argument function value that calls PosViewModel.retryFailedCheckout on every invocation.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class RetryFailedCheckoutRef(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.retryFailedCheckout()
}
