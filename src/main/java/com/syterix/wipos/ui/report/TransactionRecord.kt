package com.syterix.wipos.ui.report

// ── Sales transaction detail model ───────────────────────────────────────────

data class TransactionRecord(
    val invoiceId:        Long,
    val invoiceNumber:    String,
    val timestampMs:      Long,
    val customerName:     String,
    val paymentMethod:    String,
    val itemCount:        Int,
    val subtotal:         Double,
    val discount:         Double,
    val total:            Double,
    val status:           String = "COMPLETED",
    val cashierName:      String = "",
    val voidReason:       String = "",
    val refundReason:     String = "",
    val stockReturned:    Boolean = true,
    val noReturnReason:   String = "",
    val receiptToken:     String = ""
)
