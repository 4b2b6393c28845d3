package com.syterix.wipos.printer

internal fun Double.money() = "RM ${"%.2f".format(this)}"

/** "Tax (6%)" style label with trailing zeros of the percentage trimmed. */
internal fun Double.taxLabel(): String {
    // Example: 6.0 formats as "6.00" and trims to "6"; 6.5 gives "6.5".
    val pct = "%.2f".format(this).trimEnd('0').trimEnd('.')
    return "Tax ($pct%)"
}

/** Qty without trailing ".00" for whole numbers (1, 2) but keeps 1.50. */
internal fun Double.fmtQty(): String = if (this == toLong().toDouble()) "${toLong()}" else "%.2f".format(this)
