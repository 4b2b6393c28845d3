/*
 * Prints a MyKasih summary for the range fromMs to toMs from the given transaction pairs. It sends
 * one dispatch to the main printer after the enabled check, and turns any thrown exception into a
 * Failure.
 */
package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.model.AppSettings

suspend fun PrinterService.runPrintMyKasihSummary(
    settings: AppSettings,
    fromMs: Long,
    toMs: Long,
    transactions: List<Pair<String, Double>>,
    context: Context
): PrinterService.PrintResult {
    if (!settings.printerEnabled) return PrinterService.PrintResult.Failure("Printer not enabled — configure it in Settings")
    return try {
        val data = buildMyKasihSummaryContent(settings, fromMs, toMs, transactions)
        dispatch(context, settings.printerType, settings.printerAddress, settings.networkPort, data)
    } catch (e: Exception) {
        PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
    }
}
