/*
 * Room table of cash movements, each belonging to one counter session via session_id.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting a CounterSession cascades to its movements; the session_id index speeds that cascade
 * and per-session lookups.
 */
@Entity(
    tableName = "cash_movements",
    foreignKeys = [
        ForeignKey(entity = CounterSession::class, parentColumns = ["session_id"], childColumns = ["session_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["session_id"])
    ]
)
/**
 * createdAt takes the wall-clock milliseconds when the object is built, not when it is inserted.
 */
data class CashMovement(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "movement_id") val movementId: Long = 0,
    @ColumnInfo(name = "session_id") val sessionId: Long,
    @ColumnInfo(name = "type") val type: String,
    @ColumnInfo(name = "amount") val amount: Double,
    @ColumnInfo(name = "reason", defaultValue = "''") val reason: String = "",   // سبب الإدخال أو الإخراج
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
