/*
 * Multiply key handler: onOperator receives the same multiplication sign that CalculatorFirstRow
 * shows as the key label.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

internal class CalculatorOperatorMultiplyAction(
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        onOperator(startFresh, expression, '\u00d7')
    }

}
