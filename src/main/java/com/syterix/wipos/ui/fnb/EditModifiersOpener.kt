/*
 * Wraps openEditModifiers as a reusable (FnbOrderItem) -> Unit callback. The product list, both
 * loader callbacks and three mutable states are fixed when the object is built. Each invocation
 * passes all of them along with the tapped order item.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.model.UiProduct

internal class EditModifiersOpener(
    private val products: List<UiProduct>,
    private val onLoadVariants: (String) -> Unit,
    private val onLoadModifiers: (String) -> Unit,
    private val selectedProduct: MutableState<UiProduct?>,
    private val editingModifierForItem: MutableState<FnbOrderItem?>,
    private val pendingVariantForItemEdit: MutableState<FnbOrderItem?>,
) : (FnbOrderItem) -> Unit {
    override fun invoke(it: FnbOrderItem) {
        // The states passed here are the caller's own MutableState objects, so anything
        // openEditModifiers writes to them reaches whatever composables read them.
        openEditModifiers(
            products = products,
            onLoadVariants = onLoadVariants,
            onLoadModifiers = onLoadModifiers,
            selectedProduct = selectedProduct,
            editingModifierForItem = editingModifierForItem,
            pendingVariantForItemEdit = pendingVariantForItemEdit,
            it = it,
        )
    }
}
