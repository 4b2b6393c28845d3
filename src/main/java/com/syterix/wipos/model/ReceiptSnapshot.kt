package com.syterix.wipos.model

/**
 * Holds a completed transaction's full receipt detail.
 */
data class ReceiptSnapshot(
    val invoiceNumber: String,
    val dateTime: String,
    val items: List<ReceiptItem>,
    val subtotal: Double,
    val discountAmount: Double,
    val discountDesc: String,
    val taxPercent: Double = 0.0,
    val taxAmount: Double = 0.0,
    val roundingAmount: Double = 0.0,
    val total: Double,
    val amountPaid: Double,
    val changeGiven: Double,
    val paymentMethod: String,
    val payments: List<PaymentLine> = emptyList(),
    val billRemark: String,
    val cashierName: String = "",
    val servedBy: String = "",
    val tableNo: String = "",
    val isTakeaway: Boolean = false,
    val receiptToken: String = "",
    val odsOrderNo: String = ""
)
