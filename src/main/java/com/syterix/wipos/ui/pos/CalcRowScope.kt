/*
 * Draws the top row of calculator keys (clear, bracket, percent and divide) inside a Row. Each key
 * gets the shared diameter and a click action built over the same expression and fresh-start
 * states.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

private class CalcRowScope(
    private val diameter: Dp,
    private val expression: MutableState<String>,
    private val startFresh: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.invoke() {
        // remember keeps each action instance across recompositions, so CalcKey receives the same
        // callback object every time.
        val onClear = remember { ClearAction(expression, startFresh) }
        CalcKey("C", true, diameter, onClear)
        val onBracket = remember { BracketAction(startFresh, expression) }
        CalcKey("()", false, diameter, onBracket)
        val onPercent = remember { PercentAction(expression) }
        CalcKey("%", false, diameter, onPercent)
        val onDivide = remember { DivideAction(startFresh, expression) }
        CalcKey("÷", true, diameter, onDivide)
    }
}
