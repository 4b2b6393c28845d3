/*
 * Copies each edited text value, untrimmed, into the shared name state that the save action later
 * reads.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.MutableState

internal class NameFieldChangeHandler(
    private val nameField: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        nameField.value = it
    }
}
