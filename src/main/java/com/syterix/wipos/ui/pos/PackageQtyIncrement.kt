package com.syterix.wipos.ui.pos

import com.syterix.wipos.model.CartItem

/**
 * Increments the shared packageQty of the whole package group by one.
 */
internal class PackageQtyIncrement(private val onUpdatePackageQty: (String, Double) -> Unit, private val groupId: String, private val item: CartItem) : () -> Unit {
    /**
     * The new value comes from the captured item, so a stale item sends a stale base. For example,
     * packageQty 2.0 sends 3.0.
     */
    override fun invoke() {
        onUpdatePackageQty(groupId, item.packageQty + 1)
    }
}
