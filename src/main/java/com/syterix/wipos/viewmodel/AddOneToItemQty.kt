/*
 * Adds one to an order line's quantity, recomputes its total from unit price, modifiers and
 * charges, then saves the line.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.FnbOrderItem

internal suspend fun FnbViewModel.addOneToItemQty(line: FnbOrderItem) {
    val newQty = line.qty + 1.0
    val newTotal = (line.unitPrice + line.modifierTotal + line.additionalChargeTotal) * newQty
    repository.updateFnbOrderItem(line.copy(qty = newQty, lineTotal = newTotal))
}
