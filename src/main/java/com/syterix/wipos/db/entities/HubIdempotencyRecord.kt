/*
 * Stores one saved JSON response per op_id, with its creation time in epoch milliseconds.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "hub_idempotency"
)
/**
 * op_id is the primary key, so a second record with the same id conflicts.
 */
data class HubIdempotencyRecord(
    @PrimaryKey @ColumnInfo(name = "op_id") val opId: String,
    @ColumnInfo(name = "response_json") val responseJson: String,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
