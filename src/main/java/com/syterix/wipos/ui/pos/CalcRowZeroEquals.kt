/*
 * Draws the bottom keypad row of 0, decimal point and equals, forwarding each tap together with
 * the caller's state objects; history reaches only the equals handler.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Bottom row: 0 (pill), ., =. */
class CalcRowZeroEquals(
    private val pillWidth: Dp,
    private val diameter: Dp,
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
    private val history: SnapshotStateList<Pair<String, String>>,
) {

    @Composable
    operator fun invoke(calcRow: RowScope) {
        // The 0 key is a pill of pillWidth, as tall as the round keys.
        CalcPillKey("0", Modifier.width(pillWidth).height(diameter)) { onDigit(startFresh, expression, "0") }
        // The decimal point has its own handler rather than onDigit and passes no key text.
        CalcKey(".", false, diameter) { onDecimal(startFresh, expression) }
        // The argument order differs from onDigit's, with startFresh last.
        CalcKey("=", true, diameter) { onEquals(history, expression, startFresh) }
    }
}
