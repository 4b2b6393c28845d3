package com.syterix.wipos.db.entities

/**
 * One kiosk session from open to close, with its payment totals,
 * transaction count and total discount.
 *
 * @property status session state, "OPEN" by default.
 */
data class KioskSession(
    val sessionId: Long = 0,
    val openedAt: Long,
    val closedAt: Long? = null,
    val cashTotal: Double = 0.0,
    val qrTotal: Double = 0.0,
    val cardTotal: Double = 0.0,
    val mykasihTotal: Double = 0.0,
    val txCount: Int = 0,
    val totalDiscount: Double = 0.0,
    val kioskName: String = "",
    val status: String = "OPEN",
    val syncedToCloud: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
