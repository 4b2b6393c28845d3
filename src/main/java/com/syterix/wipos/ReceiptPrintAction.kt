/*
 * Prints a receipt snapshot with the current settings and shows a long toast with the printer's
 * message if the print fails. Because it suspends, callers must run it in a coroutine.
 */
package com.syterix.wipos

import android.widget.Toast
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.printer.PrinterService

internal class ReceiptPrintAction(
    private val activity: MainActivity,
    private val receipt: ReceiptSnapshot,
) {
    suspend operator fun invoke() {
        val s = activity.settingsViewModel.settings.value
        val result = PrinterService.printReceipt(activity, s, receipt)
        if (result is PrinterService.PrintResult.Failure) {
            Toast.makeText(activity, "Print failed: ${result.message}", Toast.LENGTH_LONG).show()
        }
    }
}
