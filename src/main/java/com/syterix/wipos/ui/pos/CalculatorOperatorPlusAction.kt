/*
 * Plus key handler: each call passes '+' and the shared startFresh and expression states to
 * onOperator.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

internal class CalculatorOperatorPlusAction(
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        onOperator(startFresh, expression, '+')
    }

}
