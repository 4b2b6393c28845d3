/*
 * Maps a cart item to its lineId, used as its identity key.
 */
package com.syterix.wipos.ui.pos

import com.syterix.wipos.model.CartItem

internal object CartItemLineIdKey : (CartItem) -> Any? {
    override fun invoke(it: CartItem): Any? = it.lineId
}
