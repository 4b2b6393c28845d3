package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to defaults: qty 1.0, updatedAt set at construction time.
 */
@Serializable
data class PackageOptionItem(
    val itemId: Long = 0L,
    val optionId: String,
    val productBarcode: String,
    val qty: Double = 1.0,
    val updatedAt: Long = System.currentTimeMillis(),
)
