/*
 * Opens the cash drawer by sending a drawer-kick command over the main printer connection. It
 * returns a Failure instead of throwing when printing is disabled or the dispatch fails.
 */
package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.model.AppSettings

suspend fun PrinterService.runOpenDrawer(settings: AppSettings, context: Context): PrinterService.PrintResult {
    if (!settings.printerEnabled) return PrinterService.PrintResult.Failure("Printer not enabled — configure it in Settings")
    return try {
        val builder = PrinterService.EscPosBuilder()
        // The buffer holds only the kick command and no printable text.
        builder.kickDrawer()
        val data = builder.build()
        dispatch(context, settings.printerType, settings.printerAddress, settings.networkPort, data)
    } catch (e: Exception) {
        PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
    }
}
