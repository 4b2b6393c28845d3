/*
 * Clears the pending delete-group target to null without calling any delete handler, so the group
 * is left untouched.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class CancelDeleteGroup(
  private val deleteGroupTarget: MutableState<AdditionalChargeGroup?>,
) : () -> Unit {
  override fun invoke() {
    deleteGroupTarget.value = null
  }
}
