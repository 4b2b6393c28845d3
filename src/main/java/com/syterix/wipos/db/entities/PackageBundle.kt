package com.syterix.wipos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Entity(
    tableName = "package_bundles"
)
/**
 * packageId comes from the caller, not autoGenerate; the one class is both the stored row and the
 * serialized form.
 */
@Serializable
data class PackageBundle(
    @PrimaryKey val packageId: String,

    val name: String,

    val description: String = "",

    val imageUrl: String? = null,

    val isActive: Boolean = true,

    val sortOrder: Int = 0,

    val updatedAt: Long = System.currentTimeMillis(),

    val syncedToCloud: Int = 0
)
