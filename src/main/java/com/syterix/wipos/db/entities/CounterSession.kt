/*
 * Defines one row of the counter_sessions Room table, holding a session's open and close times,
 * opening and closing cash, per-method payment totals, counts, cashier and terminal details, a
 * status string and a sync flag. Room maps each constructor property to the column named in its
 * ColumnInfo, and opened_at gets an index for queries on it.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Index
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization fills a missing optional field with its Kotlin default, so decoding JSON
 * without device_session_uuid produces a fresh random UUID rather than an empty string.
 */
@Serializable
@Entity(
    tableName = "counter_sessions",
    indices = [
        Index(value = ["opened_at"])
    ]
)
/**
 * A sessionId of 0 lets Room assign the key on insert. The defaultValue entries only cover SQL
 * inserts that omit a column, whereas Kotlin defaults, such as createdAt taking the current time,
 * apply when an object is built.
 */
data class CounterSession(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "session_id") val sessionId: Long = 0,
    @ColumnInfo(name = "opened_at") val openedAt: Long,
    @ColumnInfo(name = "closed_at") val closedAt: Long? = null,
    @ColumnInfo(name = "opening_cash", defaultValue = "0.0") val openingCash: Double = 0.0,
    @ColumnInfo(name = "closing_cash") val closingCash: Double? = null,
    @ColumnInfo(name = "cash_total", defaultValue = "0.0") val cashTotal: Double = 0.0,
    @ColumnInfo(name = "qr_total", defaultValue = "0.0") val qrTotal: Double = 0.0,
    @ColumnInfo(name = "card_total", defaultValue = "0.0") val cardTotal: Double = 0.0,
    @ColumnInfo(name = "mykasih_total", defaultValue = "0.0") val mykasihTotal: Double = 0.0,
    @ColumnInfo(name = "tx_count", defaultValue = "0") val txCount: Int = 0,
    @ColumnInfo(name = "total_discount", defaultValue = "0.0") val totalDiscount: Double = 0.0,
    @ColumnInfo(name = "cash_in_total", defaultValue = "0.0") val cashInTotal: Double = 0.0,
    @ColumnInfo(name = "cash_out_total", defaultValue = "0.0") val cashOutTotal: Double = 0.0,
    @ColumnInfo(name = "variance") val variance: Double? = null,
    @ColumnInfo(name = "cashier_name", defaultValue = "''") val cashierName: String = "",
    @ColumnInfo(name = "terminal_id", defaultValue = "''") val terminalId: String = "",
    @ColumnInfo(name = "terminal_name", defaultValue = "''") val terminalName: String = "",
    // Random UUID v4 by default
    @ColumnInfo(name = "device_session_uuid", defaultValue = "''") val deviceSessionUuid: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "status", defaultValue = "'OPEN'") val status: String = "OPEN",
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
