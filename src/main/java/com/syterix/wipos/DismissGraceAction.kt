/*
 * Sets the graceDismissed state to true; nothing in this class resets it.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class DismissGraceAction(private val graceDismissed: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        graceDismissed.value = true
    }
}
