/*
 * When a drag is cancelled, drops the accumulated delta without reporting any new position.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.runtime.MutableFloatState

internal class ElementChipDragCancel(
    private val dragDeltaPx: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        dragDeltaPx.floatValue = 0f
    }
}
