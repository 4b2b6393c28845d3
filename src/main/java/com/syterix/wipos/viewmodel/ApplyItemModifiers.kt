/*
 * Recomputes an order line from the chosen modifiers and additional charges. It stores their
 * joined names, their totals and the note on a copy of the item, then persists that copy through
 * the repository.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.Modifier

internal suspend fun FnbViewModel.applyItemModifiers(
    selectedModifiers: List<Modifier>,
    selectedCharges: List<AdditionalCharge>,
    item: FnbOrderItem,
    note: String,
) {
    val modifierTotal = selectedModifiers.sumOf { it.priceAdd }
    val modifierNames = selectedModifiers.joinToString(", ") { it.name }
    val chargeTotal = selectedCharges.sumOf { resolvedChargePerUnit(it, item.unitPrice) }
    val chargeNames = selectedCharges.joinToString(", ") { it.name }
    // The modifier and charge sums are added to the unit price before multiplying by quantity:
    // unit 10, modifiers 2, charges 1 and qty 3 give 39.
    val lineTotal = (item.unitPrice + modifierTotal + chargeTotal) * item.qty
    val updated =
        item.copy(
            modifierNamesSnapshot = modifierNames,
            modifierTotal = modifierTotal,
            additionalChargeNamesSnapshot = chargeNames,
            additionalChargeTotal = chargeTotal,
            note = note,
            lineTotal = lineTotal,
        )
    repository.updateFnbOrderItem(updated)
}
