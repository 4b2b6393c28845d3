/*
 * A no-argument function value that calls PosViewModel.clearCart on every invocation.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class ClearCartRef(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearCart()
}
