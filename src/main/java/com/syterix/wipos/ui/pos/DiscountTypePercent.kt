/*
 * Callback that sets the shared discount-type flag to true; repeated calls leave it unchanged.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

/** Switch to percent mode */
private class DiscountTypePercent(private val discountIsPercent: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        discountIsPercent.value = true
    }
}
