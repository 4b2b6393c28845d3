package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Fields missing when decoded take these defaults; updatedAt becomes decode time.
 */
@Serializable
data class Role(
    val roleId: String,
    val name: String,
    val permissions: String = "",
    val isSystem: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
