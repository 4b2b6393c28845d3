/*
 * Forwards a cart line id to PosViewModel.removeFromCart unchanged.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class RemoveFromCartRef(private val viewModel: PosViewModel) : (String) -> Unit {
    override fun invoke(lineId: String) = viewModel.removeFromCart(lineId)
}
