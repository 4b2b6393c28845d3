package com.syterix.wipos.ui.pos

import com.syterix.wipos.model.CartItem

/**
 * Decrements the shared packageQty of the whole package group by one.
 */
internal class PackageQtyDecrement(private val onUpdatePackageQty: (String, Double) -> Unit, private val groupId: String, private val item: CartItem) : () -> Unit {
    /**
     * There is no lower bound here. A packageQty of 1.0 sends 0.0, and the callback decides what
     * zero or below means.
     */
    override fun invoke() {
        onUpdatePackageQty(groupId, item.packageQty - 1)
    }
}
