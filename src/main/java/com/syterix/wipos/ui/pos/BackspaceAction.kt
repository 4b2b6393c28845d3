/*
 * Adapts onBackspace into a no-argument click callback bound to the fresh-start flag and
 * expression state.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

internal class BackspaceAction(
    private val startFresh: MutableState<Boolean>,
    private val expression: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onBackspace(startFresh, expression)
    }
}
