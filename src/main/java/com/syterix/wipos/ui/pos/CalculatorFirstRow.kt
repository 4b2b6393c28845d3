/*
 * Renders the first keypad row through CalcKey. The digits 7, 8 and 9 pass false as the second
 * argument and the multiply sign passes true, and all four keys share one startFresh flag and one
 * expression state.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

// Keypad row with the keys 7, 8, 9 and multiply; click handlers are kept across recompositions.
internal class CalculatorFirstRow(
    private val diameter: Dp,
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) {

    @Composable
    operator fun invoke(calcRow: RowScope) {
        // remember has no keys, so each handler keeps the state objects it captured on first
        // composition.
        CalcKey("7", false, diameter, remember { { onDigit(startFresh, expression, "7") } })
        CalcKey("8", false, diameter, remember { { onDigit(startFresh, expression, "8") } })
        CalcKey("9", false, diameter, remember { CalculatorDigit9Action(startFresh, expression) })
        CalcKey("\u00d7", true, diameter, remember { CalculatorOperatorMultiplyAction(startFresh, expression) })
    }

}
