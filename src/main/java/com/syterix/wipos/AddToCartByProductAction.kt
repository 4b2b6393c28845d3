/*
 * Forwards a product and quantity to posViewModel, which is read from the activity on every call
 * rather than once at construction.
 */
package com.syterix.wipos

import com.syterix.wipos.model.UiProduct

internal class AddToCartByProductAction(private val activity: MainActivity) : (UiProduct, Double) -> Unit {
    override fun invoke(product: UiProduct, qty: Double) {
        activity.posViewModel.addToCartByProduct(product, qty)
    }
}
