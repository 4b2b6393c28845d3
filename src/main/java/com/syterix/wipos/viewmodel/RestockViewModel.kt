package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.relations.RestockWithItems

/**
 * Arguments are positional, so their order must match the UiRestockEntry and UiRestockLineItem
 * constructors. Internal, not private: RestockViewModel (RestockViewModel.2.kt) maps its history
 * with it.
 */
internal fun RestockWithItems.toUi() = UiRestockEntry(
    master.restockId,
    master.restockNumber,
    master.supplierName,
    master.remark,
    master.timestamp,
    items.map { UiRestockLineItem(it.barcode, it.productNameSnapshot, it.qty, it.unit, it.unitCost) }
)
