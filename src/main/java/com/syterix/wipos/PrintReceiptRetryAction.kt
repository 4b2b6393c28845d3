/*
 * Fetches one invoice's receipt snapshot and prints it, showing a toast when the snapshot is
 * missing or printing fails.
 */
package com.syterix.wipos

import android.widget.Toast

import com.syterix.wipos.printer.PrinterService

/**
 * Builds the receipt snapshot for an invoice and prints it.
 *
 * Same flow as PrintReceiptAction.
 */
class PrintReceiptRetryAction(
    private val activity: MainActivity,
    private val invoiceNumber: String
) {
    suspend operator fun invoke() {
        val data = activity.reportViewModel.buildReceiptSnapshot(invoiceNumber)
        // A null snapshot returns early, so the printer is never called.
        if (data == null) {
            Toast.makeText(activity, "Receipt data not found", Toast.LENGTH_SHORT).show()
            return
        }

        val result = PrinterService.printReceipt(
            activity,
            activity.settingsViewModel.settings.value,
            data
        )
        // Only a Failure result is shown; other results stay silent.
        if (result is PrinterService.PrintResult.Failure) {
            Toast.makeText(activity, "Print failed: ${result.message}", Toast.LENGTH_LONG).show()
        }
    }
}
