/*
 * Recalculates the item's line total from its stored unit amounts times quantity and saves the
 * copy.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.FnbOrderItem

internal suspend fun FnbViewModel.saveItemVariant(item: FnbOrderItem) {
    val lineTotal = (item.unitPrice + item.modifierTotal + item.additionalChargeTotal) * item.qty
    repository.updateFnbOrderItem(item.copy(lineTotal = lineTotal))
}
