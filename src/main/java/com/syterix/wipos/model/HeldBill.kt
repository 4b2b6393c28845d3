/*
 * Groups one invoice's identifiers, customer contact, item count, total, timestamp and cart items.
 */
package com.syterix.wipos.model

data class HeldBill(
    val invoiceId: Long,
    val invoiceNumber: String,
    val customerName: String,
    val customerPhone: String,
    val itemCount: Int,
    val total: Double,
    val timestamp: Long,
    val items: List<CartItem>
)
