package com.syterix.wipos.receipt

/**
 * A contiguous run of text within a [ReceiptRow] sharing a single style.
 */
data class ReceiptSegment(
    val text: String,
    val bold: Boolean = false,
    val large: Boolean = false,
    val center: Boolean = false,
    // Barcode value for this segment, or null when it carries no barcode.
    val barcodeData: String? = null,
)
