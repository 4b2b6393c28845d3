/*
 * Renders the second keypad row through CalcKey, with each key backed by a named action class that
 * holds the shared startFresh flag and expression. The digits pass false as the second argument
 * and minus passes true.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

// Keypad row with the keys 4, 5, 6 and minus; click handlers are kept across recompositions.
internal class CalculatorSecondRow(
    private val diameter: Dp,
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) {

    @Composable
    operator fun invoke(calcRow: RowScope) {
        CalcKey("4", false, diameter, remember { CalculatorDigit4Action(startFresh, expression) })
        CalcKey("5", false, diameter, remember { CalculatorDigit5Action(startFresh, expression) })
        CalcKey("6", false, diameter, remember { CalculatorDigit6Action(startFresh, expression) })
        // The label is the Unicode minus sign, while CalculatorOperatorMinusAction passes the
        // ASCII hyphen '-' to onOperator, so the shown symbol and the operator character differ.
        CalcKey("\u2212", true, diameter, remember { CalculatorOperatorMinusAction(startFresh, expression) })
    }

}
