package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.SalesItemDao
import com.syterix.wipos.db.dao.SalesMasterDao
import com.syterix.wipos.db.dao.SalesSummary
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Every one-shot read runs inside withContext(Dispatchers.IO) and every stream is moved with
 * flowOn, so callers can invoke these from the main thread without switching dispatcher
 * themselves.
 */
class WiPosRepository(
    private val salesMasterDao: SalesMasterDao,
    private val salesItemDao: SalesItemDao
) {

    // ──────────────────────────────────────────────────────────
    // SALES — HISTORY & QUERIES
    // ──────────────────────────────────────────────────────────

    suspend fun getSalesSummary(from: Long, to: Long): SalesSummary = withContext(Dispatchers.IO) {
        salesMasterDao.getSalesSummary(from, to)
    }

    suspend fun getRefundedInvoicesInRange(from: Long, to: Long): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getRefundedInvoicesInRange(from, to) }

    suspend fun getVoidedInvoicesInRange(from: Long, to: Long): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getVoidedInvoicesInRange(from, to) }

    /** Invoices in a date range, for export. */
    suspend fun getInvoicesForExport(from: Long, to: Long): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getInvoicesForExport(from, to) }

    suspend fun countCompletedSales(): Int = withContext(Dispatchers.IO) {
        salesMasterDao.countCompletedSales()
    }

    // ── Sync ──────────────────────────────────────────────────────────────────

    /** Mark a single sale as synced. */
    suspend fun markSaleAsSynced(invoiceId: Long) = withContext(Dispatchers.IO) {
        // Takes one id per call, so a batch from getUnsyncedSales needs one call per sale.
        salesMasterDao.markAsSynced(invoiceId)
    }

    /** Fetch completed sales that have not been synced yet. */
    suspend fun getUnsyncedSales(limit: Int = 50): List<SalesMaster> = withContext(Dispatchers.IO) {
        // Only a limit is passed, with no offset, so a caller works through the backlog by marking
        // each returned sale synced before asking again. The default batch is 50 rows.
        salesMasterDao.getUnsyncedCompletedSales(limit)
    }

    /**
     * flowOn moves only the upstream DAO work to IO; collectors still receive each list on their
     * own context.
     */
    fun observeHeldBills(): Flow<List<SalesMaster>> =
        salesMasterDao.observeHeldBills().flowOn(Dispatchers.IO)

    fun observeCompletedInvoicesInRange(from: Long, to: Long): Flow<List<SalesMaster>> =
        salesMasterDao.observeCompletedInvoicesInRange(from, to).flowOn(Dispatchers.IO)

    /** All invoices regardless of status. */
    fun observeAllInvoices(): Flow<List<SalesMaster>> =
        salesMasterDao.observeAllInvoices().flowOn(Dispatchers.IO)

    suspend fun getItemsByInvoice(invoiceId: Long): List<SalesItem> =
        withContext(Dispatchers.IO) { salesItemDao.getItemsByInvoice(invoiceId) }

    fun observeItemsByInvoice(invoiceId: Long): Flow<List<SalesItem>> =
        salesItemDao.observeItemsByInvoice(invoiceId).flowOn(Dispatchers.IO)

    suspend fun getItemsByProduct(barcode: String): List<SalesItem> =
        withContext(Dispatchers.IO) { salesItemDao.getItemsByProduct(barcode) }

}
