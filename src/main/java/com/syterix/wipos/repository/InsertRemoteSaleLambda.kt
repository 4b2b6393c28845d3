package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment

/**
 * Inserts a remote sale with its items and payments into the local DB and marks it as synced.
 */
internal class InsertRemoteSaleLambda(
    private val repository: WiPosRepository,
    private val master: SalesMaster,
    private val items: List<SalesItem>,
    private val payments: List<SalesPayment>
) {
    suspend operator fun invoke() {
        // The remote invoiceId is kept, so items and payments are rebound to master.invoiceId
        // rather than to a returned id.
        repository.salesMasterDao.insertInvoice(master)

        repository.salesItemDao.insertItems(items.map { it.copy(invoiceId = master.invoiceId) })
        // An empty payment list skips the insert call.
        if (payments.isNotEmpty()) {
            repository.salesPaymentDao.insertPayments(payments.map { it.copy(invoiceId = master.invoiceId) })
        }

        // Mark as synced
        repository.salesMasterDao.markAsSynced(master.invoiceId)
    }
}
