package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.model.UiProduct

/**
 * Snapshot product + modifiers + charges + note as an order line of qty 1.
 *
 * Charge resolution uses the passed [selectedCharges].
 */
internal suspend fun FnbViewModel.addItemToOrder(
    product: UiProduct,
    orderId: Long,
    selectedModifiers: List<Modifier>,
    note: String,
    selectedCharges: List<AdditionalCharge> = emptyList()
) {
    // An empty selection gives a total of 0, so the line is priced at the product price alone.
    val modifierTotal = selectedModifiers.sumOf { it.priceAdd }
    val modifierNames = selectedModifiers.joinToString(", ") { it.name }

    // Sum the per-unit amount for each charge, resolved against the unit price.
    val additionalChargeTotal = selectedCharges.sumOf { charge ->
        resolvedChargePerUnit(charge, product.price)
    }
    val additionalChargeNames = selectedCharges.joinToString(", ") { it.name }
    val variantQty = product.variantQty

    // Per-unit gross = product.price + modifiers + charges.
    val perUnitGross = (product.price + modifierTotal + additionalChargeTotal)

    // lineTotal holds one unit's gross because qty starts at 1. decrementItemQty rebuilds it
    // as (unitPrice + modifierTotal + additionalChargeTotal) × qty, so all three fields must
    // stay per-unit. Example: price 10, modifiers 2, charges 1 gives lineTotal 13.
    val item = FnbOrderItem(
        orderId = orderId,
        productBarcode = product.barcode,
        productNameSnapshot = product.displayName,
        qty = 1.0,
        variantQty = variantQty,
        unitPrice = product.price,
        modifierNamesSnapshot = modifierNames,
        modifierTotal = modifierTotal,
        additionalChargeNamesSnapshot = additionalChargeNames,
        additionalChargeTotal = additionalChargeTotal,
        note = note,
        lineTotal = perUnitGross
    )
    repository.insertFnbOrderItem(item)
}
