package com.syterix.wipos.receipt

/** One printed row, made of styled text segments. */
data class ReceiptRow(val segments: List<ReceiptSegment>)
