package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/** Discount rule with optional tag, minimum spend and time window conditions. */
@Serializable
data class DiscountRule(
    val ruleId: String,
    val name: String,
    val discountType: String = "PERCENT",
    val value: Double = 0.0,
    val appliesTo: String = "BILL",
    val requireTagId: String? = null,
    val minSpend: Double? = null,
    val startsAt: Long? = null,
    val endsAt: Long? = null,
    val isActive: Boolean = true,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
