package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.supabase.CloudSaleRecord

/**
 * Insert downloaded cloud sales into the local database.
 *
 * Each record whose invoice number does not already exist locally is inserted
 * along with its sales items and payments, which are looked up by the record's
 * device invoice id and re-pointed to the newly inserted invoice.
 *
 * @return Number of invoices imported.
 */
internal suspend fun WiPosRepository.pullSalesFromCloud(
    records: List<CloudSaleRecord>,
    itemsMap: Map<Long, List<SalesItem>>,
    paymentsMap: Map<Long, List<SalesPayment>>
): Int {
    var imported = 0
    // One transaction covers the batch, so a failure leaves no invoice without its items and
    // payments.
    db.withTransaction {
        for (record in records) {
            // Invoice number is the duplicate key; re-pulling the same batch inserts nothing.
            val existing = salesMasterDao.getInvoiceByNumber(record.master.invoiceNumber)
            if (existing != null) continue

            // Children are looked up by deviceInvoiceId but must point at this local id.
            val newId = salesMasterDao.insertInvoice(record.master)

            // Import line items
            itemsMap[record.deviceInvoiceId]?.takeIf { it.isNotEmpty() }?.let { items ->
                salesItemDao.insertItems(items.map { it.copy(invoiceId = newId) })
            }

            // Import payments
            paymentsMap[record.deviceInvoiceId]?.takeIf { it.isNotEmpty() }?.let { payments ->
                salesPaymentDao.insertPayments(payments.map { it.copy(invoiceId = newId) })
            }

            imported++
        }
    }

    return imported
}
