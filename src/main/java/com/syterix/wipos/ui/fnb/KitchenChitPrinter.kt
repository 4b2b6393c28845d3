/*
 * Holds the context, settings and category map once, then passes each tName and item list to
 * PrinterService.printKitchenChit; its result is not checked.
 */
package com.syterix.wipos.ui.fnb

import android.content.Context
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.printer.PrinterService

internal class KitchenChitPrinter(
    private val context: Context,
    private val settings: AppSettings,
    private val categoryMap: Map<String, String>
) {
    suspend operator fun invoke(tName: String, items: List<FnbOrderItem>) {
        PrinterService.printKitchenChit(context, settings, tName, items, categoryMap)
    }
}
