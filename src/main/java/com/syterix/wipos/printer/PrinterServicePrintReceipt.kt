/*
 * Prints a receipt from a snapshot on the main printer, sending the same built bytes once per
 * configured copy.
 */
package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.ReceiptSnapshot

suspend fun PrinterService.runPrintReceipt(settings: AppSettings, snapshot: ReceiptSnapshot, context: Context): PrinterService.PrintResult {
    if (!settings.printerEnabled) return PrinterService.PrintResult.Failure("Printer not enabled — configure it in Settings")
    return try {
        val data = buildReceipt(settings, snapshot)
        // A copy count of 0 or below is raised to 1.
        val copies = settings.printCopies.coerceAtLeast(1)
        repeat(copies) {
            val result = dispatch(context, settings.printerType, settings.printerAddress, settings.networkPort, data)
            // This return exits runPrintReceipt itself. With 3 copies and a failed second
            // dispatch, one copy has printed and the third is never attempted.
            if (result is PrinterService.PrintResult.Failure) return result
        }
        PrinterService.PrintResult.Success
    } catch (e: Exception) {
        PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
    }
}
