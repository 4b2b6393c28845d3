package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ChargeValueFilter(
  private val chargeValueField: MutableState<String>,
) : (String) -> Unit {
  /**
   * Repeated dots pass through, so "1.2.3" is kept as typed.
   */
  override fun invoke(p1: String) {
    val it = p1
    // Keep only digits and decimal points.
    chargeValueField.value = it.filter({ it.isDigit() || it == '.' })
  }
}
