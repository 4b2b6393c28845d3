package com.syterix.wipos.db.dao

/** Line-discount total for a single invoice. */
data class InvoiceLineDiscount(val invoiceId: Long, val totalLineDiscount: Double)
