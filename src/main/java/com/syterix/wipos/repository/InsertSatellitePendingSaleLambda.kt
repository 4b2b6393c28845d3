/*
 * Stores a sale as a new local invoice that is flagged satellite-pending and not synced to the
 * cloud, then attaches its items and payments to that invoice. The invoice must be inserted first,
 * because the id that insertInvoice returns is what every item and payment is rewritten to
 * reference. That id is also returned to the caller.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment

internal class InsertSatellitePendingSaleLambda(
    private val repository: WiPosRepository,
    private val master: SalesMaster,
    private val items: List<SalesItem>,
    private val payments: List<SalesPayment>
) {
    suspend operator fun invoke(): Long {
        // An empty invoice number gets the pending placeholder
        val tempNumber = master.invoiceNumber.ifEmpty { repository.PENDING_INVOICE_NUMBER }

        // Insert as a new local row with the pending flags set
        val newMaster = master.copy(
            invoiceId = 0L,
            invoiceNumber = tempNumber,
            syncedToCloud = 0,
            satellitePending = 1
        )
        // This id replaces whatever invoiceId the incoming items and payments carried.
        val invoiceId = repository.salesMasterDao.insertInvoice(newMaster)

        repository.salesItemDao.insertItems(items.map { it.copy(invoiceId = invoiceId) })
        if (payments.isNotEmpty()) {
            repository.salesPaymentDao.insertPayments(payments.map { it.copy(invoiceId = invoiceId) })
        }

        return invoiceId
    }
}
