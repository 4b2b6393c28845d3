package com.syterix.wipos.db.dao

/** Item count for a single invoice. */
data class InvoiceItemCount(val invoiceId: Long, val itemCount: Int)
