/*
 * Writes each category string passed in to the shared selectedCategory state, replacing the
 * previous value.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class CategoryChangedLambda(
    private val selectedCategory: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        selectedCategory.value = it
    }
}
