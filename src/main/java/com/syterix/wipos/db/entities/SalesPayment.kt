package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * A single settlement against a sales invoice, one row per tender line.
 * An invoice can be paid by one method or split across several.
 */
@Serializable
data class SalesPayment(
    val paymentId: Long = 0,
    val invoiceId: Long,
    val method: String,
    val amount: Double,
    /** Tendered amount. Defaults to [amount]. */
    val tendered: Double = amount,
    /** Change returned. */
    val changeGiven: Double = 0.0,
    /** Free-text reference. */
    val reference: String = "",
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
