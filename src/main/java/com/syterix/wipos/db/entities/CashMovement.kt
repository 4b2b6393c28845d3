package com.syterix.wipos.db.entities

/**
 * createdAt defaults to construction time in epoch milliseconds; reason defaults to empty.
 */
data class CashMovement(
    val movementId: Long = 0,
    val sessionId: Long,
    val type: String,
    val amount: Double,
    val reason: String = "",   // سبب الإدخال أو الإخراج
    val createdAt: Long = System.currentTimeMillis()
)
