package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.CounterSessionDao
import com.syterix.wipos.db.dao.HubIdempotencyDao
import com.syterix.wipos.db.dao.OdsOrderDao
import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.db.entities.HubIdempotencyRecord
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WiPosRepository(
    private val db: WiPosDatabase,
    private val counterSessionDao: CounterSessionDao,
    private val hubIdempotencyDao: HubIdempotencyDao,
    private val odsOrderDao: OdsOrderDao,
) {
    // ODS order operations

    suspend fun autoCollectStaleReadyOds(cutoffMs: Long): Int = withContext(Dispatchers.IO) {
        odsOrderDao.autoCollectReadyBefore(cutoffMs)
    }

    suspend fun markOdsOrderReady(id: Long): Boolean = withContext(Dispatchers.IO) {
        // True only when the update changed at least one row. An id that matches no row gives
        // false.
        odsOrderDao.markReady(id) > 0
    }

    suspend fun markOdsOrderCollected(id: Long): Boolean = withContext(Dispatchers.IO) {
        odsOrderDao.markCollected(id) > 0
    }

    suspend fun recallOdsOrder(id: Long): Boolean = withContext(Dispatchers.IO) {
        odsOrderDao.recallToPreparing(id) > 0
    }

    /**
     * The default of 168 hours is 7 days, or 604,800,000 ms. The cutoff passed on is now minus
     * that window, so a run at time T uses T − 604,800,000.
     */
    suspend fun pruneOdsOrders(olderThanMs: Long = 168L * 60 * 60 * 1000): Int = withContext(Dispatchers.IO) {
        odsOrderDao.prune(System.currentTimeMillis() - olderThanMs)
    }

    suspend fun getIdempotentResponse(opId: String): String? = withContext(Dispatchers.IO) {
        hubIdempotencyDao.responseFor(opId)
    }

    // ── store a successful response for an opId ──────
    suspend fun putIdempotentResponse(opId: String, responseJson: String): Unit = withContext(Dispatchers.IO) {
        hubIdempotencyDao.insert(HubIdempotencyRecord(opId = opId, responseJson = responseJson))
    }

    // ── drop replay records older than `cutoff` ─────
    suspend fun pruneIdempotency(cutoff: Long): Unit = withContext(Dispatchers.IO) {
        hubIdempotencyDao.pruneOlderThan(cutoff)
    }

    // ── upsert a counterSession from remote ──
    suspend fun upsertCounterSession(session: CounterSession): Unit = withContext(Dispatchers.IO) {
        counterSessionDao.upsert(session)
    }

    // Writes a sale received from a remote device in one transaction; false if it could not be stored.
    suspend fun insertRemoteSale(
        master: SalesMaster,
        items: List<SalesItem>,
        payments: List<SalesPayment>,
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // The three inserts commit together or not at all. An exception rolls the whole batch
            // back, so a master is never left stored without its items and payments.
            db.withTransaction {
                salesDao.insertMaster(master)
                salesDao.insertItems(items)
                salesDao.insertPayments(payments)
            }
            true
        } catch (e: Exception) {
            AppLogger.w("WiPosRepository", "insertRemoteSale skipped (id ${master.invoiceId}): ${e.message}")
            false
        }
    }

}
