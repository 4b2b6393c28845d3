/*
 * A () -> Unit callback that confirms a product removal. It does this by deactivating the product
 * through the view model, then clearing the held product.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.viewmodel.InventoryViewModel

internal class DeleteProductConfirmAction(
    private val viewModel: InventoryViewModel,
    private val product: UiProduct,
    private val deletingProduct: MutableState<UiProduct?>,
) : () -> Unit {
    override fun invoke() {
        // The product is found by its barcode and deactivated, not deleted.
        viewModel.deactivateProduct(product.barcode)
        setDeletingProduct(deletingProduct, null)
    }
}
