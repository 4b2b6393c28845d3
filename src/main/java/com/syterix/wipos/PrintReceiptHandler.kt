package com.syterix.wipos

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

/**
 * Adapts an `(String) -> Unit` callback into a coroutine launched on the
 * activity's lifecycle scope that prints the receipt.
 */
class PrintReceiptHandler(
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(invoiceNumber: String) {
        // This coroutine is cancelled when the activity is destroyed, which can interrupt
        // printing.
        activity.lifecycleScope.launch {
            PrintReceiptAction(activity, invoiceNumber)()
        }
    }
}
