/*
 * Adapts onDigit into a no-argument click callback that enters the digit 8 into the shared
 * expression.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

private class CalculatorDigit8Action(
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onDigit(startFresh, expression, "8")
    }
}
