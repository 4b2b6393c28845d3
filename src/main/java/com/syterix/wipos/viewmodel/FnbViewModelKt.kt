@file:JvmName("FnbViewModelKt")

package com.syterix.wipos.viewmodel

import kotlin.text.Regex

// ── Currency rounding ─────────────────────────────────────────────────────────
// Round an amount to the nearest 5 sen (0.05); exact halves go to the even step.
internal fun roundToFiveSen(amount: Double): Double = kotlin.math.round(amount / 0.05) * 0.05

private val naturalChunkRegex = Regex("\\d+|\\D+")

/** Natural sort: splits strings into alternating digit / non-digit chunks, compares digits numerically. */
internal fun naturalCompare(a: String, b: String): Int {
    val aChunks = naturalChunkRegex.findAll(a).map { it.value }.toList()
    val bChunks = naturalChunkRegex.findAll(b).map { it.value }.toList()
    val len = minOf(aChunks.size, bChunks.size)
    for (i in 0 until len) {
        val ac = aChunks[i]; val bc = bChunks[i]
        // When both chunks are digits they compare numerically, so "T2" sorts before "T10". Digit
        // runs too long for Long throw NumberFormatException.
        val cmp = if (ac[0].isDigit() && bc[0].isDigit()) ac.toLong().compareTo(bc.toLong())
        else ac.compareTo(bc)
        if (cmp != 0) return cmp
    }
    // When all shared chunks match, fewer chunks sorts first, e.g. "A1" before "A1B".
    return aChunks.size.compareTo(bChunks.size)
}
