/*
 * Holds one terminal's transaction count and net total for reporting.
 */
package com.syterix.wipos.db.dao

data class TerminalSalesRow(val terminalId: String, val txCount: Int, val netTotal: Double)
