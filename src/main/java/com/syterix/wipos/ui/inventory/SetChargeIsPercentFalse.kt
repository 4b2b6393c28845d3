/*
 * Switches the charge to flat-amount mode; the Flat segmented button uses it.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class SetChargeIsPercentFalse(
  private val chargeIsPercent: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    chargeIsPercent.value = false
  }
}
