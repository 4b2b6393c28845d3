package com.syterix.wipos.ui.pos

import com.syterix.wipos.model.CartItem

/**
 * Hands the tapped cart item to the generic cart item edit.
 */
internal class CartItemEditClick(private val onItemEdit: (CartItem) -> Unit, private val item: CartItem) : () -> Unit {
    /**
     * Passes the item captured at construction. It is not looked up again, so later cart changes
     * are not reflected.
     */
    override fun invoke() {
        onItemEdit(item)
    }
}
