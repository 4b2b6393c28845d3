/*
 * Routes each POS event from the view model's flow to the activity's UI. A checkout success fills
 * the success dialog state, mirrors the total and receipt token to the customer display, and may
 * print the receipt and open the cash drawer, depending on settings. A message becomes a short
 * toast, and an unsaved payment capture fills its own dialog state. Any other event type is
 * ignored.
 */
package com.syterix.wipos

import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

class PosEventCollector(
    private val activity: MainActivity,
    private val successEvent: MutableState<com.syterix.wipos.viewmodel.PosEvent.CheckoutSuccess?>,
    private val unsavedPaymentEvent: MutableState<com.syterix.wipos.viewmodel.PosEvent.PaymentCaptureUnsaved?>,
) : FlowCollector<com.syterix.wipos.viewmodel.PosEvent> {
    override suspend fun emit(value: com.syterix.wipos.viewmodel.PosEvent) {
        when (value) {
            is com.syterix.wipos.viewmodel.PosEvent.CheckoutSuccess -> {
                successEvent.value = value
                // Mirror the same payload to the physical customer-facing display.
                com.syterix.wipos.ui.CustomerDisplayBridge.showSuccess(
                    value.receipt.total,
                    value.receipt.receiptToken,
                )
                // Auto-print and drawer kick.
                val settings = activity.settingsViewModel.settings.value
                // Settings are read once per success event, so both steps below see the same
                // values, and neither runs while the printer is disabled.
                if (settings.printerEnabled && settings.autoPrint) {
                    val res = com.syterix.wipos.printer.PrinterService.printReceipt(activity, settings, value.receipt)
                    // A print failure shows a long toast and does not stop the drawer step that
                    // follows.
                    if (res is com.syterix.wipos.printer.PrinterService.PrintResult.Failure) {
                        Toast.makeText(activity, "Auto-print failed: ${res.message}", Toast.LENGTH_LONG).show()
                    }
                }
                // The drawer opens only for cash receipts, and the comparison ignores case, so
                // "cash" also matches.
                if (settings.printerEnabled && settings.autoOpenDrawerOnCash &&
                    value.receipt.paymentMethod.equals("CASH", ignoreCase = true)) {
                    val res = com.syterix.wipos.printer.PrinterService.openDrawer(activity, settings)
                    if (res is com.syterix.wipos.printer.PrinterService.PrintResult.Failure) {
                        Toast.makeText(activity, "Open drawer failed: ${res.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
            is com.syterix.wipos.viewmodel.PosEvent.ShowMessage -> {
                Toast.makeText(activity, value.message, Toast.LENGTH_SHORT).show()
            }
            is com.syterix.wipos.viewmodel.PosEvent.PaymentCaptureUnsaved -> {
                unsavedPaymentEvent.value = value
            }
            else -> Unit
        }
    }
}
