/*
 * Prints kitchen chits for a table. With no kitchen printers configured, one full chit goes to the
 * main address; otherwise each configured printer gets its own chit, either all items or only its
 * categories. A failing printer does not stop the rest, and only the last failure is returned.
 */
package com.syterix.wipos.printer

import android.content.Context
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.model.AppSettings

suspend fun PrinterService.runPrintKitchenChit(
    settings: AppSettings,
    tableName: String,
    items: List<FnbOrderItem>,
    context: Context,
    categoryMap: Map<String, String>
): PrinterService.PrintResult {
    val printers = settings.fnbKitchenPrinters
    if (printers.isEmpty()) {
        val address = settings.printerAddress
        // This fallback path checks only for a blank address, not the printerEnabled flag.
        if (address.isBlank()) return PrinterService.PrintResult.Failure("No printer configured")
        return try {
            val data = buildKitchenChit(settings, tableName, items)
            dispatch(context, settings.printerType, address, settings.networkPort, data)
        } catch (e: Exception) {
            PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
        }
    }
    var lastFailure: PrinterService.PrintResult? = null
    printers.forEach { config ->
        if (config.address.isBlank()) return@forEach
        // In CATEGORY mode, an item whose barcode has no entry in categoryMap is left off every
        // chit.
        val filteredItems = if (config.printMode == "CATEGORY") {
            items.filter { item ->
                val cat = categoryMap[item.productBarcode]
                cat != null && config.categories.contains(cat)
            }
        } else items
        // A printer left with no items is skipped, so it never sets lastFailure.
        if (filteredItems.isEmpty()) return@forEach
        try {
            val data = buildKitchenChit(settings, tableName, filteredItems)
            val r = dispatch(context, config.type, config.address, config.port, data)
            if (r is PrinterService.PrintResult.Failure) lastFailure = r
        } catch (e: Exception) {
            lastFailure = PrinterService.PrintResult.Failure(e.message ?: "Unknown error")
        }
    }
    // If two printers fail, only the later one's Failure is reported.
    return lastFailure ?: PrinterService.PrintResult.Success
}
