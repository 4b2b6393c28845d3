package com.syterix.wipos.db.dao

/** Sales total for one payment method. */
data class PaymentMethodTotal(val method: String, val total: Double)
