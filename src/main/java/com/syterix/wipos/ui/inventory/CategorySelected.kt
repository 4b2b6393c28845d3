/*
 * Writes the chosen category into shared state as given, with no validation or trimming.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class CategorySelected(
  private val selectedCategory: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(category: String) {
    selectedCategory.value = category
  }
}
