/*
 * Adapts onClear into a no-argument click callback bound to the expression and fresh-start states.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

internal class ClearAction(
    private val expression: MutableState<String>,
    private val startFresh: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onClear(expression, startFresh)
    }
}
