package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A group of modifier options; individual options are in [Modifier].
 *
 * @property maxSelect how many options may be selected, 1 by default
 */
@Entity(
    tableName = "modifier_groups"
)
data class ModifierGroup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "group_id") val groupId: Long = 0,

    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "required") val required: Boolean = false,
    @ColumnInfo(name = "max_select") val maxSelect: Int = 1,

    @ColumnInfo(name = "cloud_id", defaultValue = "''") val cloudId: String = java.util.UUID.randomUUID().toString(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
