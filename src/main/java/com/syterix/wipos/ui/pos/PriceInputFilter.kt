package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

/** Only allow digits and decimal points when price is unlocked */
private class PriceInputFilter(
    private val priceUnlocked: MutableState<Boolean>,
    private val priceInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // While locked every edit is ignored, so the field keeps its last set value.
        if (priceUnlocked.value) priceInput.value = it.filter { c -> c.isDigit() || c == '.' }
    }
}
