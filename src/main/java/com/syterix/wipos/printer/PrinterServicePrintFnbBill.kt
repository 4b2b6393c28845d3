/*
 * Prints an Fnb table bill on the main printer, building the bytes once and dispatching them once
 * per configured copy; the first failed copy ends the loop.
 */
package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.model.AppSettings

suspend fun PrinterService.runPrintFnbBill(
    settings: AppSettings, tableName: String, items: List<FnbOrderItem>,
    subtotal: Double, taxPercent: Double, context: Context
): PrinterService.PrintResult {
    // Unlike the receipt path, this guard checks for a blank address rather than the
    // printerEnabled flag.
    if (settings.printerAddress.isBlank()) return PrinterService.PrintResult.Failure("No printer configured — set up printer in Settings")
    return try {
        val data = buildFnbBill(settings, tableName, items, subtotal, taxPercent)
        // A copy setting of 0 or below still prints one copy.
        val copies = settings.printCopies.coerceAtLeast(1)
        repeat(copies) {
            val result = dispatch(context, settings.printerType, settings.printerAddress, settings.networkPort, data)
            if (result is PrinterService.PrintResult.Failure) return result
        }
        PrinterService.PrintResult.Success
    } catch (e: Exception) {
        PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
    }
}
