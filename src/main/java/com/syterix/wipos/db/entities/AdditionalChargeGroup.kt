package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Each new instance gets a fresh random cloudId unless one is passed in.
 */
@Serializable
data class AdditionalChargeGroup(
    val groupId: Long = 0,
    val name: String,
    val isActive: Boolean = true,
    val cloudId: String = java.util.UUID.randomUUID().toString(),
    val syncedToCloud: Int = 0
)
