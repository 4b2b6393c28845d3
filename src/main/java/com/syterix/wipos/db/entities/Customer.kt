package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A customer, keyed by phone number. Shipped to satellites in the catalogue snapshot.
 */
@Serializable
@Entity(
    tableName = "customers"
)
data class Customer(
    @PrimaryKey @ColumnInfo(name = "phone") val phone: String,
    @ColumnInfo(name = "name") val name: String? = null,
    @ColumnInfo(name = "remark") val remark: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud") val syncedToCloud: Int = 0
)
