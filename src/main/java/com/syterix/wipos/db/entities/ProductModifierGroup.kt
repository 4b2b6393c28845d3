package com.syterix.wipos.db.entities

/**
 * Data-class equality compares barcode and groupId, so identical pairs count as duplicates.
 */
data class ProductModifierGroup(
    val productBarcode: String,
    val groupId: Long,
)
