/*
 * Turns sales masters into held-bill summaries, fetching item counts for all invoices in one batch
 * call.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.repository.getItemCountsByInvoice
import com.syterix.wipos.model.HeldBill
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun PosViewModel.heldBillsFlow(masters: List<SalesMaster>): Flow<List<HeldBill>> = flow {
    // Empty input skips the count query.
    if (masters.isEmpty()) {
        emit(emptyList())
        return@flow
    }
    val counts = repository.getItemCountsByInvoice(masters.map { it.invoiceId })
    // Absent names, phones and counts default to empty strings and zero; item lists are left
    // empty.
    emit(masters.map { m ->
        HeldBill(
            invoiceId = m.invoiceId,
            invoiceNumber = m.invoiceNumber,
            customerName = m.customerName ?: "",
            customerPhone = m.customerPhone ?: "",
            itemCount = counts[m.invoiceId] ?: 0,
            total = m.totalAmount,
            timestamp = m.timestamp,
            items = emptyList()
        )
    })
}
