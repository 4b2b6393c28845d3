/*
 * Callback that stores each incoming string unchanged in the shared name state.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class NameChangeHandler(
    private val nameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameState.value = value
    }
}
