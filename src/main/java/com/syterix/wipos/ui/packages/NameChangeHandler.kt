/*
 * Writes each name string it receives straight into the shared name state, untrimmed.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState

internal class NameChangeHandler(
    private val nameField: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameField.value = it
    }
}
