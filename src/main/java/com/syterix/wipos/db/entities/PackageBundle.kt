/*
 * Room entity and kotlinx-serializable record for a row of the "packages" table, keyed by a
 * caller-supplied string packageId rather than a generated number.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    tableName = "packages"
)
/**
 * The defaultValue strings set column defaults in the SQL schema, while Kotlin defaults apply only
 * when the object is built in code; updatedAt has only the Kotlin default, which is
 * System.currentTimeMillis() at construction.
 */
data class PackageBundle(
    @PrimaryKey @ColumnInfo(name = "package_id") val packageId: String,

    @ColumnInfo(name = "name") val name: String,

    @ColumnInfo(name = "description", defaultValue = "''") val description: String = "",

    @ColumnInfo(name = "image_url") val imageUrl: String? = null,

    @ColumnInfo(name = "is_active", defaultValue = "1") val isActive: Boolean = true,

    @ColumnInfo(name = "sort_order", defaultValue = "0") val sortOrder: Int = 0,

    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
