/*
 * Clears the chosen refund invoice by setting the shared refundInvoice state to null, as a
 * no-argument callback.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.SalesMaster

internal class ClearRefundInvoiceAction(private val refundInvoice: MutableState<SalesMaster?>) : () -> Unit {
    override fun invoke() { refundInvoice.value = null }
}
