/*
 * Turns incrementItem into a (FnbOrderItem) -> Unit callback for an item's increment action. It
 * forwards the captured products, stock tracking flag, onIncrement callback, both stock-related
 * states and the item list, together with the item that was tapped.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.model.UiProduct

internal class ItemIncrementHandler(
    private val products: List<UiProduct>,
    private val stockTrackingEnabled: Boolean,
    private val onIncrement: (FnbOrderItem) -> Unit,
    private val blockedOutOfStockProduct: MutableState<UiProduct?>,
    private val pendingStockConfirm: MutableState<PendingStockConfirm?>,
    private val items: List<FnbOrderItem>,
) : (FnbOrderItem) -> Unit {
    override fun invoke(it: FnbOrderItem) {
        // The products and items lists used here are the ones given to the constructor, so a
        // handler built from older lists keeps passing those lists.
        incrementItem(
            products = products,
            stockTrackingEnabled = stockTrackingEnabled,
            onIncrement = onIncrement,
            blockedOutOfStockProduct = blockedOutOfStockProduct,
            pendingStockConfirm = pendingStockConfirm,
            items = items,
            it = it,
        )
    }
}
