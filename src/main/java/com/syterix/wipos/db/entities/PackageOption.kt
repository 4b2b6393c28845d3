/*
 * Stores one option of a package bundle as a Room table row, which kotlinx.serialization can also
 * encode. Each row points at a PackageBundle through package_id, so deleting a bundle deletes its
 * options, and the package_id index speeds that lookup.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    tableName = "package_options",
    foreignKeys = [
        ForeignKey(entity = PackageBundle::class, parentColumns = ["package_id"], childColumns = ["package_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["package_id"])
    ]
)
/**
 * The Kotlin defaults apply when objects are built in code. updatedAt takes the creation time in
 * milliseconds and has no column default.
 */
data class PackageOption(
    @PrimaryKey @ColumnInfo(name = "option_id") val optionId: String,
    @ColumnInfo(name = "package_id") val packageId: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "price", defaultValue = "0.0") val price: Double = 0.0,
    @ColumnInfo(name = "is_active", defaultValue = "1") val isActive: Boolean = true,
    @ColumnInfo(name = "sort_order", defaultValue = "0") val sortOrder: Int = 0,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0,
)
