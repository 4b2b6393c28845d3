package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.model.AppSettings

/** Prints a sample receipt to verify printer setup. Safe: never throws. */
internal fun testPrintResult(settings: AppSettings, context: Context): PrinterService.PrintResult = try {
    // Unlike the sales report, printerEnabled is not checked before this test print.
    val data = PrinterService.buildTestReceipt(settings)
    PrinterService.dispatch(context, settings.printerType, settings.printerAddress, settings.networkPort, data)
} catch (e: Exception) { PrinterService.PrintResult.Failure(e.message ?: "Unknown error") }
