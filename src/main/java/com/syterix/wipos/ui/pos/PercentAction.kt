/*
 * Adapts onPercent into a click callback that acts only on the expression state.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

internal class PercentAction(
    private val expression: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onPercent(expression)
    }
}
