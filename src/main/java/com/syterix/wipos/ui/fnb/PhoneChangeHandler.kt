/*
 * Callback that stores each incoming string unchanged in the shared phone state, with no
 * formatting.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class PhoneChangeHandler(
    private val phoneState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        phoneState.value = value
    }
}
