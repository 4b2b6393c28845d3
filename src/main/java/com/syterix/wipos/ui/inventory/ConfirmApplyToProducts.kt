/*
 * Confirms applying a charge group by sending the group's id and the captured product list to the
 * handler.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges

internal class ConfirmApplyToProducts(
  private val onApplyToProducts: (Long, List<Product>) -> Unit,
  private val group: AdditionalChargeGroup,
  private val targets: List<Product>,
  private val showApplyDialog: MutableState<AdditionalChargeGroupWithCharges?>,
) : () -> Unit {
  override fun invoke() {
    onApplyToProducts(group.groupId, targets)
    // This is cleared only after the handler returns, so a throwing handler leaves the dialog
    // state set.
    showApplyDialog.value = null
  }
}
