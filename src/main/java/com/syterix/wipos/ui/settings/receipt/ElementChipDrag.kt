/*
 * Drag handler that consumes each pointer change and adds its horizontal amount to a running pixel
 * delta, which the cancel and end handlers also read or reset.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class ElementChipDrag(
    private val dragDeltaPx: MutableFloatState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()
        dragDeltaPx.floatValue = dragDeltaPx.floatValue + dragAmount
    }
}
