/*
 * Prints the receipt carried by a checkout result and tells the user when printing fails.
 */
package com.syterix.wipos.ui.fnb

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.printer.PrinterService
import com.syterix.wipos.viewmodel.FnbCheckoutResult
import kotlinx.coroutines.CoroutineScope

internal class ReceiptPrinter(
    private val context: Context,
    private val settings: AppSettings,
    private val result: FnbCheckoutResult,
    private val snackbarState: SnackbarHostState
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until PrinterService returns a result for result.receipt printed with the
        // current settings.
        val res = PrinterService.printReceipt(context, settings, result.receipt)
        // Only a Failure shows a short snackbar with its message; any other result is silent.
        if (res is PrinterService.PrintResult.Failure) {
            snackbarState.showSnackbar("Print failed: ${res.message}", duration = SnackbarDuration.Short)
        }
    }
}
