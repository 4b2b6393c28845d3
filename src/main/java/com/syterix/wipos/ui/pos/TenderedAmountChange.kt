/*
 * Formats a numeric tendered amount to two decimals under the default locale, so 12.5 becomes
 * 12.50, then stores that text.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

class TenderedAmountChange(private val tenderedInputState: MutableState<String>) : (Double) -> Unit {
    override fun invoke(it: Double) {
        tenderedInputState.value = String.format("%.2f", it)
    }
}
