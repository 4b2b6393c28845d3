/*
 * Writes each toggle value it receives straight into the shared active-flag state, with no checks.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState

internal class ActiveChangeHandler(
    private val activeField: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        activeField.value = it
    }
}
