package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

/** Allow only digits and decimal points in quantity */
private class QtyFilter(private val qtyText: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        // Drops signs and letters but keeps repeated dots, so "1..2" still passes.
        qtyText.value = input.filter { it.isDigit() || it == '.' }
    }
}
