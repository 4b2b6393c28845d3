/*
 * Switches the charge to percentage mode; the % segmented button uses it.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class SetChargeIsPercentTrue(
  private val chargeIsPercent: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    chargeIsPercent.value = true
  }
}
