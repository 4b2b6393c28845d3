/*
 * Starts up to two separate print jobs for a receipt on the activity's lifecycle scope. A receipt
 * prints when printerEnabled and kioskAutoPrint are both set. An order chit prints when
 * printerEnabled and kioskPrintOrderChit are both set. A Failure result shows a long toast with
 * its message, and any other result is silent.
 */
package com.syterix.wipos

import android.widget.Toast
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.printer.PrinterService
import kotlinx.coroutines.launch

internal class KioskReceiptPrintAction(
    private val activity: MainActivity,
    private val kioskSettings: State<AppSettings>
) : (ReceiptSnapshot) -> Unit {
    override fun invoke(receipt: ReceiptSnapshot) {
        if (readKioskSettings(kioskSettings).printerEnabled && readKioskSettings(kioskSettings).kioskAutoPrint) {
            activity.lifecycleScope.launch {
                // Settings are read again inside the coroutine, so the printer uses the settings
                // in force when the job runs, not when the check passed.
                val result = PrinterService.printReceipt(activity, readKioskSettings(kioskSettings), receipt)
                if (result is PrinterService.PrintResult.Failure) {
                    Toast.makeText(activity, "Auto-print failed: ${result.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
        // This check does not depend on the first one, so with both flags on, two coroutines start
        // and neither waits for the other.
        if (readKioskSettings(kioskSettings).printerEnabled && readKioskSettings(kioskSettings).kioskPrintOrderChit) {
            activity.lifecycleScope.launch {
                val result = PrinterService.printOrderChit(activity, readKioskSettings(kioskSettings), receipt)
                if (result is PrinterService.PrintResult.Failure) {
                    Toast.makeText(activity, "Order chit print failed: ${result.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
