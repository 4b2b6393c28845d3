package com.syterix.wipos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * opId is the primary key, so each opId holds one stored response.
 */
@Entity(tableName = "hub_idempotency_log")
data class HubIdempotencyRecord(
    @PrimaryKey val opId: String,
    val responseJson: String,
    val createdAt: Long = System.currentTimeMillis()
)
