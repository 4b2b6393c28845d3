package com.syterix.wipos

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.printer.PrinterService

/**
 * After a refund is saved: loads its receipt into [refundSuccessReceipt], auto-prints it when
 * enabled, and opens the cash drawer for cash refunds when configured.
 */
internal suspend fun postRefundPrint(
    activity: MainActivity,
    refundInvoiceNumber: String,
    method: String,
    refundSuccessReceipt: MutableState<ReceiptSnapshot?>,
) {
    val context: Context = activity
    // Settings are read once, so a change made during printing is not picked up here.
    val settings = activity.settingsViewModel.settings.value
    val snapshot = activity.reportViewModel.buildReceiptSnapshot(refundInvoiceNumber)
    // Without a snapshot there is no print, and refundSuccessReceipt keeps its previous value.
    if (snapshot == null) {
        Toast.makeText(context, "Refund saved, but the receipt couldn't be found to print", Toast.LENGTH_LONG).show()
    } else {
        refundSuccessReceipt.value = snapshot
        if (settings.printerEnabled && settings.autoPrint) {
            // Only a Failure is reported. Any other result is ignored.
            when (val result = PrinterService.printReceipt(context, settings, snapshot)) {
                is PrinterService.PrintResult.Failure ->
                    Toast.makeText(context, "Auto-print failed: ${result.message}", Toast.LENGTH_LONG).show()
                else -> Unit
            }
        }
    }
    // Open the cash drawer for cash refunds when configured.
    if (settings.printerEnabled && settings.autoOpenDrawerOnCash && method.equals("CASH", ignoreCase = true)) {
        // This runs whether or not a receipt was found. "CASH" matches in any case.
        when (val result = PrinterService.openDrawer(context, settings)) {
            is PrinterService.PrintResult.Failure ->
                Toast.makeText(context, "Open drawer failed: ${result.message}", Toast.LENGTH_LONG).show()
            else -> Unit
        }
    }
}
