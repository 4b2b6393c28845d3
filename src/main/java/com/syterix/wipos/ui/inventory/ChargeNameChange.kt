/*
 * Copies each edited charge name into the name field state without any filtering.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ChargeNameChange(
  private val chargeNameField: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(name: String) {
    chargeNameField.value = name
  }
}
