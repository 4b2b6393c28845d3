/*
 * Room table of named additional-charge groups, also serializable with kotlinx.serialization.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    tableName = "additional_charge_groups"
)
/**
 * A groupId of 0 lets Room assign the key on insert; each new object draws a random UUID cloudId,
 * and the empty-string column default applies only to SQL-level inserts.
 */
data class AdditionalChargeGroup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "group_id") val groupId: Long = 0,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "is_active") val isActive: Boolean = true,
    @ColumnInfo(name = "cloud_id", defaultValue = "''") val cloudId: String = java.util.UUID.randomUUID().toString(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
