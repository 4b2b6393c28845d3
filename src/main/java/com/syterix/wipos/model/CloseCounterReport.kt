package com.syterix.wipos.model

/**
 * A Z-report: end-of-shift cash-up summary.
 *
 * [openingCash]   — float at shift start.
 * [cashTotal]     — total cash sales for the period.
 * [qrTotal]       — total QR / mobile payments.
 * [cardTotal]     — total card payments.
 * [netTotal]      — total net sales.
 * [txCount]       — number of transactions.
 * [totalDiscount] — total discounts given across all transactions.
 * [actualCash]    — cash physically counted in the till when closing.
 * [cashIn]        — manual cash-in during the shift.
 * [cashOut]       — manual cash-out during the shift.
 *
 * Expected cash formula: openingCash + cashTotal + cashIn − cashOut
 */
data class CloseCounterReport(
    val storeName: String,
    val openedAt: Long,
    val closedAt: Long,
    val openingCash: Double,
    val cashTotal: Double,
    val qrTotal: Double,
    val cardTotal: Double,
    val netTotal: Double,
    val txCount: Int,
    val totalDiscount: Double,
    val cashIn: Double = 0.0,
    val cashOut: Double = 0.0,
    val actualCash: Double = 0.0,
) {
    /** Expected cash in drawer based on ledger data + manual cash in/out. */
    val expectedCash: Double get() = openingCash + cashTotal + cashIn - cashOut

    /** Positive = over (more cash than expected); Negative = short. */
    val cashDifference: Double get() = actualCash - expectedCash
}
