/*
 * Exposes PosViewModel.addVariantToCart as a one-argument function value that passes the chosen
 * variant straight through.
 */
package com.syterix.wipos

import com.syterix.wipos.model.UiProductVariant
import com.syterix.wipos.viewmodel.PosViewModel

private class AddVariantToCartRef(private val viewModel: PosViewModel) : (UiProductVariant) -> Unit {
    override fun invoke(variant: UiProductVariant) = viewModel.addVariantToCart(variant)
}
