/*
 * Prints an order chit from a receipt snapshot on the main printer in a single dispatch, ignoring
 * the copy count. Both disabled printing and thrown exceptions yield a Failure.
 */
package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.ReceiptSnapshot

suspend fun PrinterService.runPrintOrderChit(settings: AppSettings, snapshot: ReceiptSnapshot, context: Context): PrinterService.PrintResult {
    if (!settings.printerEnabled) return PrinterService.PrintResult.Failure("Printer not enabled — configure it in Settings")
    return try {
        val data = buildOrderChit(settings, snapshot)
        dispatch(context, settings.printerType, settings.printerAddress, settings.networkPort, data)
    } catch (e: Exception) {
        PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
    }
}
