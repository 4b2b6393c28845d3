package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Fields missing from serialized input take these defaults; updatedAt becomes decode time.
 */
@Serializable
data class PackageOption(
    val optionId: String,
    val packageId: String,
    val name: String,
    val price: Double = 0.0,
    val isActive: Boolean = true,
    val sortOrder: Int = 0,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0,
)
