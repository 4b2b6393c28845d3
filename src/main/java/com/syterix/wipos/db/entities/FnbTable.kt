package com.syterix.wipos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The unique index makes inserting a second row with an existing cloudId conflict; each new
 * instance gets a random UUID.
 */
@Entity(
    tableName = "fnb_tables",
    indices = [Index(value = ["cloudId"], unique = true)]
)
data class FnbTable(
    @PrimaryKey(autoGenerate = true) val tableId: Long = 0L,
    val section: String = "",
    val label: String,                // "T3"
    val seats: Int = 4,
    val status: String = "EMPTY",
    val reserveName: String = "",
    val reservePhone: String = "",
    val cloudId: String = UUID.randomUUID().toString(),
    val syncedToCloud: Int = 0,
)
