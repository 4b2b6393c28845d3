package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

/** Switch to amount mode (not percent) */
private class DiscountTypeAmount(private val discountIsPercent: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // One boolean backs both modes, so this also deselects percent.
        discountIsPercent.value = false
    }
}
