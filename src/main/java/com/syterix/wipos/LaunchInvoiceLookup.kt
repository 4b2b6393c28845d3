package com.syterix.wipos

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** Launches an invoice number lookup on the activity's lifecycle scope. */
internal class LaunchInvoiceLookup(
    private val activity: MainActivity,
) : (String) -> Unit {
    override fun invoke(invoiceNumber: String) {
        // Cancelled with the activity's lifecycle scope once the activity is destroyed.
        activity.lifecycleScope.launch {
            activity.lookUpInvoice(invoiceNumber)
        }
    }
}
