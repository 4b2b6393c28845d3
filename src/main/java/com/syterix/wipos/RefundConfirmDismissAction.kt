/*
 * Dismisses the pending refund confirmation by setting its Compose state to null.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class RefundConfirmDismissAction(
    private val pendingRefundConfirm: MutableState<PendingCheckoutRefund?>,
) : () -> Unit {
    override fun invoke() {
        pendingRefundConfirm.value = null
    }
}
