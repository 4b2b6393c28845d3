/*
 * Writes each new search string to the shared searchQuery state, overwriting the old value.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class SearchQueryChangedLambda(
    private val searchQuery: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchQuery.value = it
    }
}
