/*
 * Defines the "roles" table as a Room entity, keyed by roleId, that kotlinx.serialization can also
 * encode.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    tableName = "roles"
)
/**
 * Kotlin defaults apply only when code builds a Role; the defaultValue strings fill omitted
 * columns in SQL inserts, and updatedAt has no SQL default.
 */
data class Role(
    @PrimaryKey @ColumnInfo(name = "role_id") val roleId: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "permissions", defaultValue = "''") val permissions: String = "",
    @ColumnInfo(name = "is_system", defaultValue = "0") val isSystem: Boolean = false,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
