/*
 * Shows each FnbCheckoutResult's total and receipt token on the customer display. If printing and
 * auto-print are both enabled, it then prints the receipt in a coroutine and shows a long toast
 * only when printing fails.
 */
package com.syterix.wipos

import android.widget.Toast
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.printer.PrinterService
import com.syterix.wipos.ui.CustomerDisplayBridge
import com.syterix.wipos.viewmodel.FnbCheckoutResult
import kotlinx.coroutines.launch

internal class CheckoutResultHandler(
    private val activity: MainActivity,
    private val fnbSettings: State<AppSettings>
) : Function1<FnbCheckoutResult, Unit> {
    override fun invoke(result: FnbCheckoutResult) {
        CustomerDisplayBridge.showSuccess(result.receipt.total, result.receipt.receiptToken)
        if (fnbSettings.value.printerEnabled && fnbSettings.value.autoPrint) {
            // The print runs in the activity's lifecycle scope, so it is cancelled if the activity
            // is destroyed before it finishes.
            activity.lifecycleScope.launch {
                val printResult = PrinterService.printReceipt(activity, fnbSettings.value, result.receipt)
                if (printResult is PrinterService.PrintResult.Failure) {
                    Toast.makeText(activity, "Auto-print failed: " + printResult.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
