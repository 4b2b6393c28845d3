/*
 * Cleans typed charge-value text before storing it, so input such as "12a.5%" is stored as "12.5".
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ChargeValueFilter(
  private val chargeValueField: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(text: String) {
    // Keep only digits and decimal points.
    chargeValueField.value = text.filter({ it.isDigit() || it == '.' })
  }
}
