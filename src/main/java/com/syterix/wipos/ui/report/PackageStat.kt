/*
 * Holds per-package sale count, summed quantity and revenue as plain values.
 */
package com.syterix.wipos.ui.report

data class PackageStat(
    val packageLabel: String,
    val timesSold: Int,
    val qtySold: Double,
    val revenue: Double,
)
