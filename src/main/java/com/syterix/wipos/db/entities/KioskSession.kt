package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Index

/**
 * One kiosk session from open to close, with its payment totals,
 * transaction count and total discount.
 *
 * @property status session state, "OPEN" by default.
 */
@Entity(
    tableName = "kiosk_sessions",
    indices = [
        Index(value = ["opened_at"])
    ]
)
data class KioskSession(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "session_id") val sessionId: Long = 0,
    @ColumnInfo(name = "opened_at") val openedAt: Long,
    @ColumnInfo(name = "closed_at") val closedAt: Long? = null,
    @ColumnInfo(name = "cash_total", defaultValue = "0.0") val cashTotal: Double = 0.0,
    @ColumnInfo(name = "qr_total", defaultValue = "0.0") val qrTotal: Double = 0.0,
    @ColumnInfo(name = "card_total", defaultValue = "0.0") val cardTotal: Double = 0.0,
    @ColumnInfo(name = "mykasih_total", defaultValue = "0.0") val mykasihTotal: Double = 0.0,
    @ColumnInfo(name = "tx_count", defaultValue = "0") val txCount: Int = 0,
    @ColumnInfo(name = "total_discount", defaultValue = "0.0") val totalDiscount: Double = 0.0,
    @ColumnInfo(name = "kiosk_name", defaultValue = "''") val kioskName: String = "",
    @ColumnInfo(name = "status", defaultValue = "'OPEN'") val status: String = "OPEN",
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
