package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Defaults apply when omitted: updatedAt becomes construction time in epoch milliseconds,
 * syncedToCloud 0.
 */
@Serializable
data class CommissionRule(
    val ruleId: String,
    val scope: String = "EMPLOYEE_CATEGORY",
    val employeeId: String,
    val categoryId: String? = null,
    val barcode: String? = null,
    val percent: Double = 0.0,
    val basis: String = "LINE_NET",
    val isActive: Boolean = true,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
