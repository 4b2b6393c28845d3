/*
 * Callback that lowers the shared quantity text by one.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceAtLeast

/** Decrement quantity; clamp to 1 minimum */
internal class QtyDecrement(private val qtyText: MutableState<String>) : () -> Unit {
    override fun invoke() {
        val cur = qtyText.value.toDoubleOrNull() ?: 1.0
        // Non-numeric text counts as 1, and 1.5 minus 1 is clamped up to 1.0.
        qtyText.value = qtyToDisplay((cur - 1).coerceAtLeast(1.0))
    }
}
