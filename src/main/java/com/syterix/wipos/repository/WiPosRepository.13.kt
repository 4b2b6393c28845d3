package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.ItemMasterDao
import com.syterix.wipos.db.dao.SalesItemDao
import com.syterix.wipos.db.dao.SalesMasterDao
import com.syterix.wipos.db.dao.SalesPaymentDao
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WiPosRepository(
    private val db:             WiPosDatabase,
    private val salesMasterDao: SalesMasterDao,
    private val itemMasterDao:  ItemMasterDao,
    private val salesItemDao:   SalesItemDao,
    private val salesPaymentDao:SalesPaymentDao
) {

    // ═══════════════════════════════════════════════════════════
    // PARTIAL REFUND — selectively refund individual items
    // ═══════════════════════════════════════════════════════════

    /** Process selected item refunds from an original invoice. */
    suspend fun processPartialRefund(
        originalInvoiceId: Long,
        refundInvoice:     SalesMaster,
        refundItemIds:     List<Long>,
        returnStock:       Boolean
    ): Long = withContext(Dispatchers.IO) {
        db.processPartialRefund(originalInvoiceId, refundInvoice, refundItemIds, returnStock)
    }

    // ═══════════════════════════════════════════════════════════
    // REMOTE REFUND MIRROR
    //
    // Mirrors a refund of an original invoice that was made
    // elsewhere into the local database.
    // ═══════════════════════════════════════════════════════════
    suspend fun mirrorRemoteRefund(
        originalInvoiceId: Long,
        refundedItemIds:   List<Long>,
        originalBecameRefunded: Boolean,
        refundReason:      String,
        stockReturned:     Boolean,
        noReturnReason:    String,
        refundMaster:      SalesMaster,
        refundItems:       List<SalesItem>
    ) = withContext(Dispatchers.IO) {
        db.mirrorRemoteRefund(
            originalInvoiceId, refundedItemIds, originalBecameRefunded,
            refundReason, stockReturned, noReturnReason,
            refundMaster, refundItems
        )
    }

    // ═══════════════════════════════════════════════════════════
    // HOLD & VOID
    // ═══════════════════════════════════════════════════════════

    /** Save a bill as HOLD. Stock is NOT reduced. */
    suspend fun holdBill(
        salesMaster: SalesMaster,
        items:       List<SalesItem>
    ): Long = withContext(Dispatchers.IO) {
        // The master row and its items are written together or not at all.
        db.withTransaction {
            val ts      = System.currentTimeMillis()
            // All three timestamps share one value. With no open shift, shiftId is 0.
            val heldInv = salesMaster.copy(
                status           = "HOLD",
                isSynced         = 0,
                createdAt        = ts,
                saleCompletedAt  = ts,
                updatedAt        = ts,
                shiftId          = com.syterix.wipos.utils.SessionManager.shiftId ?: 0L,
                cashierId        = SessionManager.operatorId
            )
            val invoiceId = salesMasterDao.insert(heldInv)

            // isSynced = 0 marks the rows for upload. salesMasterId links them to the new invoice.
            val itemsWithId = items.map { it.copy(salesMasterId = invoiceId, isSynced = 0) }
            salesItemDao.insertAll(itemsWithId)

            invoiceId
        }
    }

    /** Void a HOLD bill. Stock was never reduced so no stock restore needed. */
    suspend fun voidHeldBill(invoiceId: Long) = withContext(Dispatchers.IO) {
        salesMasterDao.updateStatus(invoiceId, "VOID")
    }

    /** Void a COMPLETED sale. */
    suspend fun voidCompletedSale(invoiceId: Long, reason: String) {
        withContext(Dispatchers.IO) { db.voidCompletedSale(invoiceId, reason) }
    }

    // ═══════════════════════════════════════════════════════════
    // INVOICE NUMBER
    // ═══════════════════════════════════════════════════════════

    suspend fun generateNextInvoiceNumber(): String = withContext(Dispatchers.IO) {
        // Locale.US keeps the date digits ASCII whatever the device language.
        val dateFmt  = SimpleDateFormat("yyyyMMdd", Locale.US)
        val today    = dateFmt.format(Date())
        val prefix   = "INV-$today-"
        // Parsing today's formatted date back gives midnight at the start of today in the default
        // time zone, so the window covers the whole local day.
        val dayStart = dateFmt.parse(today)!!.time
        // This is the last millisecond of the day: midnight plus 86,400,000 ms minus 1.
        val dayEnd   = dayStart + 86_400_000L - 1
        val invoicesToday = salesMasterDao.getInvoicesForExport(dayStart, dayEnd)
        // Only invoices carrying today's prefix count. A count of 4 gives "005". padStart only
        // pads, so a count of 999 gives "1000".
        val count    = invoicesToday.count { it.invoiceNumber.startsWith(prefix) }
        prefix + (count + 1).toString().padStart(3, '0')
    }

    // ═══════════════════════════════════════════════════════════
    // PULL SALES FROM CLOUD
    // ═══════════════════════════════════════════════════════════

    suspend fun pullSalesFromCloud(): Int = withContext(Dispatchers.IO) {
        val transactions = com.syterix.wipos.supabase.SupabaseSync.fetchCloudSales().items
        // With no cloud sales, items and payments are never fetched.
        if (transactions.isEmpty()) return@withContext 0

        val invoiceIds = transactions.map { it.deviceInvoiceId }
        val allItems    = com.syterix.wipos.supabase.SupabaseSync.fetchCloudSalesItems(invoiceIds)
        val allPayments = com.syterix.wipos.supabase.SupabaseSync.fetchCloudSalesPayments(invoiceIds)

        var inserted = 0
        // All inserts and stock changes for the pulled sales commit together. The network fetches
        // above run before the transaction opens.
        db.withTransaction {
            transactions.forEach { tx ->
                if (salesMasterDao.checkInvoiceExists(tx.deviceInvoiceId) > 0) return@forEach

                val canonicalStatus =
                    com.syterix.wipos.rbac.SalesFinalization.canonicalize(tx.status)

                // id is reset to 0 so Room generates a local key. Items and payments are relinked
                // to that key below.
                val masterId = salesMasterDao.insert(tx.copy(
                    id              = 0L,
                    status          = canonicalStatus,
                    isSynced        = 1,
                    shiftId  = com.syterix.wipos.utils.SessionManager.shiftId ?: 0L
                ))

                // Stock is reduced here only when the cloud has not already
                // deducted it, and never for refunds or voids.
                if (!tx.stockAlreadyDeducted) {
                    // The check uses the canonical status, the same value that was stored on the
                    // master row.
                    val isRefundOrVoid = canonicalStatus == SalesMaster.STATUS_REFUND ||
                            canonicalStatus == SalesMaster.STATUS_VOID
                    if (!isRefundOrVoid) {
                        itemMasterDao.batchDecrementStock(
                            allItems[tx.deviceInvoiceId].orEmpty().map {
                                com.syterix.wipos.db.entities.StockUpdate(it.plu, it.qty)
                            }
                        )
                    }
                }

                // Items and payments are keyed by deviceInvoiceId. An invoice with none gets empty
                // lists.
                val linkedItems = allItems[tx.deviceInvoiceId].orEmpty()
                    .map    { it.copy(salesMasterId = masterId, isSynced = 1) }

                val linkedPayments = allPayments[tx.deviceInvoiceId].orEmpty()
                    .map    { it.copy(salesMasterId = masterId, isSynced = 1) }

                salesItemDao.insertAll(linkedItems)
                salesPaymentDao.insertAll(linkedPayments)
                inserted++
            }
        }
        // Only newly inserted invoices are counted.
        inserted
    }

}
