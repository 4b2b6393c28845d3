package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Fields missing when decoding take their defaults, so updatedAt becomes decode time.
 */
@Serializable
data class Category(
    val categoryId: String,
    val name: String,
    val imageUrl: String? = null,
    val isActive: Boolean = true,
    val sortOrder: Int = 0,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
