/*
 * Sets the refund success receipt state back to null when the user dismisses it.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.ReceiptSnapshot

internal class RefundSuccessDismissAction(
    private val refundSuccessReceipt: MutableState<ReceiptSnapshot?>,
) : () -> Unit {
    override fun invoke() {
        refundSuccessReceipt.value = null
    }
}
