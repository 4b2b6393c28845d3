package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * Maps customer phone numbers to tags.
 */
@Serializable
@Entity(
    tableName = "customer_tag_map",
    primaryKeys = ["phone", "tag_id"],
    indices = [
        Index(value = ["tag_id"])
    ]
)
data class CustomerTagMap(
    @ColumnInfo(name = "phone") val phone: String,
    @ColumnInfo(name = "tag_id") val tagId: String,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
