package com.syterix.wipos.db.entities

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Defaults are evaluated per instance, so each construction, or decoding that lacks those fields,
 * gets a new deviceSessionUuid and createdAt; copy() keeps the existing ones.
 */
@Serializable
data class CounterSession(
    val sessionId: Long = 0,
    val openedAt: Long,
    val closedAt: Long? = null,
    val openingCash: Double = 0.0,
    val closingCash: Double? = null,
    val cashTotal: Double = 0.0,
    val qrTotal: Double = 0.0,
    val cardTotal: Double = 0.0,
    val mykasihTotal: Double = 0.0,
    val txCount: Int = 0,
    val totalDiscount: Double = 0.0,
    val cashInTotal: Double = 0.0,
    val cashOutTotal: Double = 0.0,
    val variance: Double? = null,
    val cashierName: String = "",
    val terminalId: String = "",
    val terminalName: String = "",
    // Random UUID v4 by default
    val deviceSessionUuid: String = UUID.randomUUID().toString(),
    val status: String = "OPEN",
    val syncedToCloud: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
