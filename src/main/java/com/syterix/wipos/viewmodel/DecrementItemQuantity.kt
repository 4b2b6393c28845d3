package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.FnbOrderItem

/**
 * Decrement an existing order line by 1 unit, or delete it if its qty is
 * 1 or less. Updates only qty + lineTotal — does NOT touch discounts.
 * Persisted via updateFnbOrderItem.
 */
internal suspend fun FnbViewModel.decrementItemQuantity(item: FnbOrderItem) {
    // A line at qty 1 or below is deleted rather than left at zero or a negative qty.
    if (item.qty <= 1.0) {
        repository.deleteFnbOrderItem(item)
        return
    }
    val newQty = item.qty - 1.0
    // Example: qty 3 with 10 + 2 + 1 per unit becomes qty 2 with lineTotal 26.
    val pricePerUnit = item.unitPrice + item.modifierTotal + item.additionalChargeTotal
    val updated = item.copy(
        qty = newQty,
        lineTotal = pricePerUnit * newQty
    )
    repository.updateFnbOrderItem(updated)
}
