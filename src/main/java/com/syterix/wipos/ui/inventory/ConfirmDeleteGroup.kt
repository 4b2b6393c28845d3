/*
 * Confirms deleting the captured group through the handler, then clears the pending target; if the
 * handler throws, the target stays set.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class ConfirmDeleteGroup(
  private val onDeleteGroup: (AdditionalChargeGroup) -> Unit,
  private val group: AdditionalChargeGroup,
  private val deleteGroupTarget: MutableState<AdditionalChargeGroup?>,
) : () -> Unit {
  override fun invoke() {
    onDeleteGroup(group)
    deleteGroupTarget.value = null
  }
}
