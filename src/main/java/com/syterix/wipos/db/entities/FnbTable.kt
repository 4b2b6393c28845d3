/*
 * Defines the Room table of dining tables. Each row has a free-text status, optional reservation
 * contact fields and the cloud sync columns.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Each new instance gets a random UUID as its cloudId.
 */
@Entity(
    tableName = "fnb_tables"
)
/**
 * The SQL defaults on cloud_id and synced_to_cloud only apply to rows written without these Kotlin
 * defaults, such as raw inserts or migrations.
 */
data class FnbTable(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "table_id") val tableId: Long = 0L,
    @ColumnInfo(name = "section") val section: String = "",
    @ColumnInfo(name = "label") val label: String,                // "T3"
    @ColumnInfo(name = "seats") val seats: Int = 4,
    @ColumnInfo(name = "status") val status: String = "EMPTY",
    @ColumnInfo(name = "reserve_name") val reserveName: String = "",
    @ColumnInfo(name = "reserve_phone") val reservePhone: String = "",
    @ColumnInfo(name = "cloud_id", defaultValue = "''") val cloudId: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0,
)
