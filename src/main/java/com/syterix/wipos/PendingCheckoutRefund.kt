package com.syterix.wipos

import com.syterix.wipos.db.entities.SalesMaster

/**
 * A checkout refund waiting to be carried out on the POS: the invoice, the item lines to refund,
 * whether stock is returned, and the refund amount.
 */
internal data class PendingCheckoutRefund(
    val invoice: SalesMaster,
    val itemIds: List<Long>,        // item-line ids to refund
    val reason: String,
    val returnStock: Boolean,
    val noReturnReason: String,
    val amount: Double              // refund amount
)
