package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

/** Allow only digits and decimal points in discount input */
private class DiscountInputFilter(private val discountInput: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        // Minus signs are dropped, so a negative discount cannot be typed.
        discountInput.value = input.filter { it.isDigit() || it == '.' }
    }
}
