/*
 * Adapts onDigit into a no-argument click callback that enters the digit 7 into the shared
 * expression.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

private class CalculatorDigit7Action(
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onDigit(startFresh, expression, "7")
    }
}
