/*
 * Filters max-select input so that only digit characters are stored. For example, "-2a5" becomes
 * "25", and an empty result is kept as-is.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class GroupMaxSelectChangeHandler(
    private val groupMaxSelect: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Keep digits only
        val at = it.filter { c -> Character.isDigit(c) }
        groupMaxSelect.value = at
    }
}
