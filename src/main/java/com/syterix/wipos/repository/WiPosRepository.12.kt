package com.syterix.wipos.repository

import android.database.sqlite.SQLiteConstraintException
import androidx.room.withTransaction
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.PaymentMethodTotal
import com.syterix.wipos.db.dao.SalesMasterDao
import com.syterix.wipos.db.dao.SalesPaymentDao
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

// Each database call runs on the IO dispatcher.
class WiPosRepository(
    private val db: WiPosDatabase,
    private val salesMasterDao: SalesMasterDao,
    private val salesPaymentDao: SalesPaymentDao,
) {
    val PENDING_INVOICE_NUMBER: String = "PENDING SYNC"

    // ── Satellite pending-sale operations ─────────────────────────────────────

    /**
     * Inserts a satellite sale that has been accepted locally but not yet synced,
     * inside a single database transaction.
     *
     * Idempotency: if [SQLiteConstraintException] is thrown and a row with the same
     * receipt token already exists, returns the existing invoiceId instead of re-throwing.
     *
     * @return The local [SalesMaster.invoiceId] of the inserted (or existing) record.
     */
    suspend fun insertSatellitePendingSale(
        master: SalesMaster,
        items: List<SalesItem>,
        payments: List<SalesPayment>,
    ): Long = withContext(Dispatchers.IO) {
        // The catch sits outside the transaction, so a constraint failure has already rolled back
        // the master, items and payments before the lookup runs. A retried submit with the same
        // receipt token then yields the first row's id and leaves no partial copy.
        try {
            // Master, items and payments commit together or not at all. A failure in any insert
            // leaves none of them stored.
            db.withTransaction {
                pendingSaleTransaction(master, items, payments)
            }
        } catch (e: SQLiteConstraintException) {
            // Row with this receipt token already exists — return it rather than propagating.
            val existing = salesMasterDao.getByReceiptToken(master.receiptToken)
                ?: throw e  // No existing row found — different constraint violation
            // This is the id of the earlier row. The items and payments passed to this call are
            // discarded, not merged into it.
            existing.invoiceId
        }
    }

    /** Returns the satellite sales still pending sync. */
    suspend fun getSatellitePendingSales(): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getSatellitePendingSales() }

    /** Returns the count of satellite sales with the given [state]. */
    suspend fun countSatellitePending(state: Int): Int =
        withContext(Dispatchers.IO) { salesMasterDao.countSatellitePending(state) }

    /** Reactive count of satellite sales with the given [state]. */
    fun observeSatellitePendingCount(state: Int): Flow<Int> =
        salesMasterDao.observeSatellitePendingCount(state)
            .flowOn(Dispatchers.IO)

    /**
     * Promotes a pending satellite sale, assigning it [invoiceNumber] and stamping
     * the current time.
     */
    suspend fun promoteSatellitePendingSale(invoiceId: Long, invoiceNumber: String): Unit =
        withContext(Dispatchers.IO) {
            // The stamp is the device clock at promotion time, not the time the sale was accepted.
            salesMasterDao.promoteSatellitePendingSale(invoiceId, invoiceNumber, System.currentTimeMillis())
        }

    /** Marks a pending satellite sale as rejected, stamping the current time. */
    suspend fun markSatellitePendingRejected(invoiceId: Long): Unit =
        withContext(Dispatchers.IO) {
            // The rejection time also comes from the device clock at the moment of this call.
            salesMasterDao.markSatellitePendingRejected(invoiceId, System.currentTimeMillis())
        }

    /** Returns all payment rows for a given [invoiceId]. */
    suspend fun getPaymentsForInvoice(invoiceId: Long): List<SalesPayment> =
        withContext(Dispatchers.IO) { salesPaymentDao.getPaymentsForInvoice(invoiceId) }

    // ── Payment summary aggregation ───────────────────────────────────────────

    /** Returns per-method payment totals between [from] and [to]. */
    suspend fun getPaymentTotalsInRange(from: Long, to: Long): List<PaymentMethodTotal> =
        withContext(Dispatchers.IO) { salesPaymentDao.getPaymentTotalsInRange(from, to) }

    /** Returns per-method payment totals between [from] and [to] for the terminal [terminalId]. */
    suspend fun getPaymentTotalsInRangeForTerminal(
        from: Long,
        to: Long,
        terminalId: String,
    ): List<PaymentMethodTotal> =
        withContext(Dispatchers.IO) {
            salesPaymentDao.getPaymentTotalsInRangeForTerminal(from, to, terminalId)
        }

}
