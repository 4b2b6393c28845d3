/*
 * Confirms deleting the captured charge by passing it to the delete handler, then clears the
 * pending target so the prompt closes.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalCharge

internal class ConfirmDeleteCharge(
  private val onDeleteCharge: (AdditionalCharge) -> Unit,
  private val charge: AdditionalCharge,
  private val deleteChargeTarget: MutableState<AdditionalCharge?>,
) : () -> Unit {
  override fun invoke() {
    onDeleteCharge(charge)
    deleteChargeTarget.value = null
  }
}
