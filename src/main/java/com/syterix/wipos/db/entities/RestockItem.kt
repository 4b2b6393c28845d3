package com.syterix.wipos.db.entities

/**
 * One restocked product line; restockId matches RestockMaster.restockId, zero by default.
 */
data class RestockItem(
    val itemId: Long = 0,
    val restockId: Long = 0,
    val barcode: String,
    val productNameSnapshot: String,
    val qty: Double,
    val unit: String = "pcs",
    val unitCost: Double = 0.0,
)
