package com.syterix.wipos.db.dao

/** Per-package rollup of package-line sales: times sold, quantity, and revenue. */
data class PackageSalesStat(
    val packageLabel: String,
    val timesSold: Int,
    val qtySold: Double,
    val revenue: Double,
)
