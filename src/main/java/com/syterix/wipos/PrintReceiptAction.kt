package com.syterix.wipos

import android.widget.Toast

import com.syterix.wipos.printer.PrinterService

/**
 * Builds the receipt snapshot for an invoice and prints it.
 *
 * Receipt assembly is done by reportViewModel.buildReceiptSnapshot() and printing
 * by PrinterService.
 */
class PrintReceiptAction(
    private val activity: MainActivity,
    private val invoiceNumber: String
) {
    suspend operator fun invoke() {
        val data = activity.reportViewModel.buildReceiptSnapshot(invoiceNumber)
        // A missing snapshot shows a short toast and skips printing entirely.
        if (data == null) {
            Toast.makeText(activity, "Receipt data not found", Toast.LENGTH_SHORT).show()
            return
        }

        // Settings are read once, when this print starts.
        val result = PrinterService.printReceipt(
            activity,
            activity.settingsViewModel.settings.value,
            data
        )
        // Only failures are reported; a successful print shows nothing.
        if (result is PrinterService.PrintResult.Failure) {
            Toast.makeText(activity, "Print failed: ${result.message}", Toast.LENGTH_LONG).show()
        }
    }
}
