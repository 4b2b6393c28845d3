/*
 * Builds a sales report from the settings, time range and summary and sends it through
 * PrinterService.dispatch. A disabled printer, or any Exception thrown while building or
 * dispatching, becomes a Failure result.
 */
package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.ui.report.SalesSummary

/** Prints the sales report summary. Errors are returned as a Failure instead of being thrown. */
internal fun printSalesReportResult(
    settings: AppSettings,
    fromMs: Long,
    toMs: Long,
    summary: SalesSummary,
    context: Context,
): PrinterService.PrintResult {
    // This check comes first, so nothing is formatted or sent while printing is off.
    if (!settings.printerEnabled) return PrinterService.PrintResult.Failure("Printer not enabled — configure it in Settings")
    return try {
        val data = PrinterService.buildSalesReportContent(settings, fromMs, toMs, summary)
        PrinterService.dispatch(context, settings.printerType, settings.printerAddress, settings.networkPort, data)
    } catch (e: Exception) {
        // A null exception message falls back to a generic text, so the Failure always carries a
        // message.
        PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
    }
}
