package com.syterix.wipos.util

import java.util.Locale

/**
 * An amount with two decimals and no currency sign ("12.50"): callers put "RM" where they want
 * it, and edit fields parse the text back, so the decimal point is always '.'.
 */
fun formatMoney(amount: Double): String = String.format(Locale.US, "%.2f", amount)
