/*
 * Result of a finished checkout: the invoice number, the receipt snapshot, the table label and an
 * optional odsOrderNo.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.model.ReceiptSnapshot

data class FnbCheckoutResult(
    val invoiceNumber: String,
    val receipt: ReceiptSnapshot,
    val tableLabel: String,
    val odsOrderNo: String? = null
)
