/*
 * Prints an order's bill by suspending on PrinterService.printFnbBill with the order's items and
 * subtotal and the settings' tax percent, and shows a short snackbar when the print fails.
 */
package com.syterix.wipos.ui.fnb

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.printer.PrinterService
import kotlinx.coroutines.CoroutineScope

internal class FnbBillPrinter(
    private val context: Context,
    private val settings: AppSettings,
    private val displayLabel: String,
    private val order: FnbOrderWithItems,
    private val snackbarState: SnackbarHostState
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val res = PrinterService.printFnbBill(
            context, settings, displayLabel, order.items, order.subtotal, settings.taxPercent
        )
        // Only a Failure gives feedback; any other result is silent.
        if (res is PrinterService.PrintResult.Failure) {
            snackbarState.showSnackbar("Print failed: ${res.message}", duration = SnackbarDuration.Short)
        }
    }
}
