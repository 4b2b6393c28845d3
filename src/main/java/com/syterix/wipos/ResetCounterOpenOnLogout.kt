/*
 * Writing false to the shared MutableState lets every composable that reads the flag recompose.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

/** Clears the counter-open-on-logout flag. */
internal class ResetCounterOpenOnLogout(
    private val counterOpenOnLogout: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        counterOpenOnLogout.value = false
    }
}
