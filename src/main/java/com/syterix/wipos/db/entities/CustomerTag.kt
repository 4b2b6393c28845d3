package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A label for customers (VIP, member ...); linked to customers through [CustomerTagMap].
 */
@Entity(
    tableName = "customer_tags"
)
data class CustomerTag(
    @PrimaryKey @ColumnInfo(name = "tag_id") val tagId: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "color", defaultValue = "''") val color: String = "",
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
