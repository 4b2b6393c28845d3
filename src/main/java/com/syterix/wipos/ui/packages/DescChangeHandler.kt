/*
 * Writes each description string it receives straight into the shared description state,
 * unchanged.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState

internal class DescChangeHandler(
    private val descField: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        descField.value = it
    }
}
