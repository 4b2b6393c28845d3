/*
 * Holds one hour bucket's revenue and transaction count as immutable values.
 */
package com.syterix.wipos.ui.report

data class HourlyStat(val hour: Int, val revenue: Double, val transactionCount: Int)
