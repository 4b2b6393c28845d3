package com.syterix.wipos.repository

import com.syterix.wipos.commission.CommissionEngine
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.CategoryDao
import com.syterix.wipos.db.dao.CommissionRuleDao
import com.syterix.wipos.db.dao.EmployeeDao
import com.syterix.wipos.db.dao.OdsOrderDao
import com.syterix.wipos.db.dao.SalesMasterDao
import com.syterix.wipos.db.entities.OdsOrder
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.ods.OdsOrders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Each method is a single DAO or engine call moved onto Dispatchers.IO, so the count grows with
 * the tables rather than with logic.
 */
@Suppress("TooManyFunctions")
class WiPosRepository(
    private val db: WiPosDatabase,
    private val salesMasterDao: SalesMasterDao,
    private val employeeDao: EmployeeDao,
    private val categoryDao: CategoryDao,
    private val odsOrderDao: OdsOrderDao,
    private val commissionRuleDao: CommissionRuleDao,
) {
    // ----------------------------------------------------------------- Sales / commissions

    /**
     * Loads everything [CommissionEngine] needs to resolve a sale: the employees' default
     * rates and the active commission rules. See [CommissionEngine.Context].
     */
    suspend fun getCommissionContext(): CommissionEngine.Context = withContext(Dispatchers.IO) {
        // associate keeps the last entry for a repeated employeeId, so a duplicate id silently
        // takes the later default rate.
        CommissionEngine.Context(
            employeeDefaults = employeeDao.getAll().associate { it.employeeId to it.defaultCommissionPercent },
            rules = commissionRuleDao.getAllActive(),
        )
    }

    /** Category ids keyed by category name. */
    suspend fun getCategoryIdByName(): Map<String, String> = withContext(Dispatchers.IO) {
        // If two categories share a name, the later one's id wins and the earlier id cannot be
        // looked up by name.
        categoryDao.getAll().associate { it.name to it.categoryId }
    }

    /** Per-item commission rows for a sale about to be written. */
    suspend fun resolveCommissions(
        master: SalesMaster,
        items: List<SalesItem>,
    ): List<SalesItemCommission> = withContext(Dispatchers.IO) {
        // A fresh context is loaded on every call, so rule and default-rate changes apply from the
        // next sale on. This nests inside the IO dispatcher, so no thread switch is added.
        CommissionEngine.resolve(master, items, getCommissionContext())
    }

    /** Looks a completed sale up by its printed receipt token. */
    suspend fun getSaleByReceiptToken(token: String): SalesMaster? = withContext(Dispatchers.IO) {
        salesMasterDao.getByReceiptToken(token)
    }

    // ----------------------------------------------------------------- ODS orders

    /**
     * Creates the ODS entry for a completed sale: copies the invoice's identity onto a
     * new [OdsOrder] and lets the database assign its number. A blank customer name is
     * stored as null.
     *
     * @return the new ods_order id.
     */
    suspend fun recordOdsOrder(master: SalesMaster, source: String): Long =
        withContext(Dispatchers.IO) {
            // orderNumber is passed as 0 because insertOdsOrderWithNumber assigns the real number.
            // The day key comes from the sale's own timestamp, not the current time, so a sale is
            // filed under the day it was made.
            db.insertOdsOrderWithNumber(
                OdsOrder(
                    invoiceId = master.invoiceId,
                    invoiceNumber = master.invoiceNumber,
                    terminalId = master.terminalId,
                    dayKey = OdsOrders.dayKeyFor(master.timestamp),
                    orderNumber = 0,
                    source = source,
                    customerName = master.customerName?.takeIf { it.isNotBlank() },
                )
            )
        }

    /** Cancels the ODS rows for an invoice. */
    suspend fun cancelOdsOrderForInvoice(invoiceId: Long): Int =
        withContext(Dispatchers.IO) { odsOrderDao.cancelForInvoice(invoiceId) }

    suspend fun getOdsOrderById(id: Long): OdsOrder? =
        withContext(Dispatchers.IO) { odsOrderDao.getById(id) }

    /** The ODS row for an invoice, or null. */
    suspend fun getOdsOrderByInvoiceId(invoiceId: Long): OdsOrder? =
        withContext(Dispatchers.IO) { odsOrderDao.getByInvoiceId(invoiceId) }

    /** Live active ODS orders for one day key. */
    fun observeActiveOdsOrders(dayKey: String): Flow<List<OdsOrder>> =
        odsOrderDao.observeActive(dayKey)

    /**
     * One-time snapshot of the same rows that observeActiveOdsOrders streams.
     */
    suspend fun getActiveOdsOrders(dayKey: String): List<OdsOrder> =
        withContext(Dispatchers.IO) { odsOrderDao.getActive(dayKey) }

    /**
     * Collects every still-active ods_order under [dayKey]. Returns how many were collected.
     */
    suspend fun startNewOdsDay(dayKey: String): Int =
        withContext(Dispatchers.IO) { odsOrderDao.collectAllActive(dayKey) }

}
