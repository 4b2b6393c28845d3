/*
 * Adapts onOperator into a click callback that applies the ÷ operator to the shared expression.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

internal class DivideAction(
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onOperator(startFresh, expression, '÷')
    }
}
