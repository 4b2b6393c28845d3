/*
 * Clears the pending delete-charge target without calling any delete handler, so the charge is
 * left untouched.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalCharge

internal class CancelDeleteCharge(
  private val deleteChargeTarget: MutableState<AdditionalCharge?>,
) : () -> Unit {
  override fun invoke() {
    deleteChargeTarget.value = null
  }
}
