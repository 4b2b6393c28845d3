/*
 * One payment entry; unless given, tendered equals amount and change is zero.
 */
package com.syterix.wipos.model

data class PaymentLine(
    val method: String,
    val amount: Double,
    val tendered: Double = amount,
    val change: Double = 0.0,
    val reference: String = ""
)
