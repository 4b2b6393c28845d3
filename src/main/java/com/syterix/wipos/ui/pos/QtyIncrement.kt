/*
 * Callback that adds one to the shared quantity text.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

/** Increment quantity by 1 */
private class QtyIncrement(private val qtyText: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Empty or non-numeric text counts as 1, so a tap yields 2.
        val cur = qtyText.value.toDoubleOrNull() ?: 1.0
        qtyText.value = qtyToDisplay(cur + 1)
    }
}
