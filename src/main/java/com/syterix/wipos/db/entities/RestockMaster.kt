package com.syterix.wipos.db.entities

/**
 * Restock header; timestamp defaults to construction time, in epoch milliseconds.
 */
data class RestockMaster(
    val restockId: Long = 0,
    val restockNumber: String,
    val supplierName: String = "",
    val remark: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val itemCount: Int = 0,
)
