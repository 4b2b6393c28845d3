/*
 * Clears the apply-dialog state to null without calling any apply handler.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges

internal class DismissApplyDialog(
  private val showApplyDialog: MutableState<AdditionalChargeGroupWithCharges?>,
) : () -> Unit {
  override fun invoke() {
    showApplyDialog.value = null
  }
}
