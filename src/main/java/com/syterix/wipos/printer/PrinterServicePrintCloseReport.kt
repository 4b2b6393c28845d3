/*
 * Prints a counter close report on the main printer by building its bytes from the settings and
 * the report, then dispatching them once. Disabled printing or any thrown exception becomes a
 * Failure carrying a message.
 */
package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.CloseCounterReport

suspend fun PrinterService.runPrintCloseReport(settings: AppSettings, report: CloseCounterReport, context: Context): PrinterService.PrintResult {
    if (!settings.printerEnabled) return PrinterService.PrintResult.Failure("Printer not enabled — configure it in Settings")
    return try {
        val data = buildCloseReport(settings, report)
        dispatch(context, settings.printerType, settings.printerAddress, settings.networkPort, data)
    } catch (e: Exception) {
        PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
    }
}
