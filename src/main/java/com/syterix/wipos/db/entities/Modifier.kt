package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Individual modifier option within a [ModifierGroup].
 *
 * @property groupId  id of the owning [ModifierGroup]
 * @property priceAdd amount added to the price when this option is chosen
 */
@Entity(
    tableName = "modifiers",
    foreignKeys = [
        ForeignKey(entity = ModifierGroup::class, parentColumns = ["group_id"], childColumns = ["group_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["group_id"])
    ]
)
data class Modifier(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "modifier_id") val modifierId: Long = 0,
    @ColumnInfo(name = "group_id") val groupId: Long,

    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "price_add") val priceAdd: Double = 0.0,
    @ColumnInfo(name = "is_active") val isActive: Boolean = true,

    @ColumnInfo(name = "cloud_id", defaultValue = "''") val cloudId: String = java.util.UUID.randomUUID().toString(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
