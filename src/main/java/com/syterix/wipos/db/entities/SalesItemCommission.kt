package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * createdAt defaults to construction time, so decoding input without it records the decode moment
 * instead.
 */
@Serializable
data class SalesItemCommission(
    val id: Long = 0,
    val invoiceId: Long,
    val itemId: Long,
    val employeeId: String,
    val percentSnapshot: Double,
    val basisSnapshot: String,
    val baseAmount: Double,
    val commissionAmount: Double,
    val reversed: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
