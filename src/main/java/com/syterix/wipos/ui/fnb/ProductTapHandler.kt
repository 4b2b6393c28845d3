/*
 * Adapts onProductTapped to a (UiProduct) -> Unit callback for product taps. The order with its
 * items, the stock tracking flag, both loader callbacks and five mutable states are fixed at
 * construction. Each tap forwards all of them with the tapped product, and onProductTapped reports
 * results only through those shared states.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.model.UiProduct

internal class ProductTapHandler(
    private val orderWithItems: FnbOrderWithItems,
    private val stockTrackingEnabled: Boolean,
    private val onLoadVariants: (String) -> Unit,
    private val onLoadModifiers: (String) -> Unit,
    private val editingModifierForItem: MutableState<FnbOrderItem?>,
    private val pendingProductForVariant: MutableState<UiProduct?>,
    private val selectedProduct: MutableState<UiProduct?>,
    private val blockedOutOfStockProduct: MutableState<UiProduct?>,
    private val pendingStockConfirm: MutableState<PendingStockConfirm?>,
) : (UiProduct) -> Unit {
    override fun invoke(product: UiProduct) {
        // Taps use the orderWithItems given at construction, so reflecting a changed order means
        // building a new handler.
        onProductTapped(
            orderWithItems = orderWithItems,
            stockTrackingEnabled = stockTrackingEnabled,
            onLoadVariants = onLoadVariants,
            onLoadModifiers = onLoadModifiers,
            editingModifierForItem = editingModifierForItem,
            pendingProductForVariant = pendingProductForVariant,
            selectedProduct = selectedProduct,
            blockedOutOfStockProduct = blockedOutOfStockProduct,
            pendingStockConfirm = pendingStockConfirm,
            product = product,
        )
    }
}
