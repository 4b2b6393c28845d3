/*
 * Writes each edited discount description straight into the shared state, replacing the previous
 * text.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

/** Update discount description text */
private class DiscountDescChange(private val discountDesc: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        discountDesc.value = it
    }
}
