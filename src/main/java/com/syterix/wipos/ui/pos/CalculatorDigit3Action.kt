/*
 * Click handler for key 3: each call passes the shared startFresh and expression states with "3"
 * to onDigit.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

internal class CalculatorDigit3Action(
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        onDigit(startFresh, expression, "3")
    }

}
