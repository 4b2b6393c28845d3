package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Omitted fields take their defaults, so updatedAt becomes construction or decoding time.
 */
@Serializable
data class Employee(
    val employeeId: String,
    val name: String,
    val pinHash: String,
    val pinSalt: String,
    val roleId: String,
    val isActive: Boolean = true,
    val defaultCommissionPercent: Double = 0.0,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
