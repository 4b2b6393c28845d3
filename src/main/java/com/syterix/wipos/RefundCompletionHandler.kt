/*
 * Called with the refund invoice number when a refund completes. It launches the post-refund print
 * in the lifecycle scope, passing along the chosen refund method and the success-receipt state.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.syterix.wipos.model.ReceiptSnapshot
import kotlinx.coroutines.launch

internal class RefundCompletionHandler(
    private val activity: MainActivity,
    private val method: String,
    private val refundSuccessReceipt: MutableState<ReceiptSnapshot?>,
) : (String) -> Unit {
    override fun invoke(refundInvoiceNumber: String) {
        activity.lifecycleScope.launch {
            postRefundPrint(activity, refundInvoiceNumber, method, refundSuccessReceipt)
        }
    }
}
