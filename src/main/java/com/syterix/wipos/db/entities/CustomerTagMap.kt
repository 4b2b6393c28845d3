package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Maps customer phone numbers to tags.
 */
@Serializable
data class CustomerTagMap(
    val phone: String,
    val tagId: String,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
