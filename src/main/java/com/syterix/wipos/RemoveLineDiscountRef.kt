/*
 * Forwards a cart line id to PosViewModel.removeLineDiscount unchanged.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

internal class RemoveLineDiscountRef(private val viewModel: PosViewModel) : (String) -> Unit {
    override fun invoke(lineId: String) = viewModel.removeLineDiscount(lineId)
}
