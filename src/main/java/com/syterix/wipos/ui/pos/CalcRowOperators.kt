/*
 * Draws the keys 1, 2, 3 and + at one shared diameter and sends each tap to a handler, along with
 * the caller's startFresh and expression state, which this class holds but never reads.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

/** Operator row: 1, 2, 3, +. */
class CalcRowOperators(
    private val diameter: Dp,
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) {

    @Composable
    operator fun invoke(calcRow: RowScope) {
        CalcKey("1", false, diameter) { onDigit(startFresh, expression, "1") }
        CalcKey("2", false, diameter) { onDigit(startFresh, expression, "2") }
        CalcKey("3", false, diameter) { onDigit(startFresh, expression, "3") }
        // Only + is passed true here, and its handler takes no digit text.
        CalcKey("+", true, diameter) { plusAction(startFresh, expression) }
    }
}
