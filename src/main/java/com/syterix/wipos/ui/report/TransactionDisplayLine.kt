package com.syterix.wipos.ui.report

// ── Line model for one transaction ────────────────────────────────────────────

internal data class TransactionDisplayLine(
    val name: String,
    val qty: Double,
    val unitPrice: Double,
    val lineTotal: Double,
    val lineDiscount: Double,
    val lineDiscountDesc: String,
    val components: List<String> = emptyList()
)
