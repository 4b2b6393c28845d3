/*
 * Forwards a product id to PosViewModel.loadAdditionalChargesForProduct and returns nothing to the
 * caller.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class LoadAdditionalChargesRef(private val viewModel: PosViewModel) : (String) -> Unit {
    override fun invoke(productId: String) = viewModel.loadAdditionalChargesForProduct(productId)
}
