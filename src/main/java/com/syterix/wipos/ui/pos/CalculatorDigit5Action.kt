/*
 * Click handler for key 5, used by CalculatorSecondRow: each call hands "5" and the shared states
 * to onDigit.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

internal class CalculatorDigit5Action(
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        onDigit(startFresh, expression, "5")
    }

}
