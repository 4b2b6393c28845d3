package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.SalesMasterDao
import com.syterix.wipos.db.dao.TerminalSalesRow
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.relations.InvoiceWithItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Suspend functions that read and update invoices, held bills and sales totals through the
// sales master DAO on the IO dispatcher.
class WiPosRepository(
    val salesMasterDao: SalesMasterDao
) {
    /**
     * The explicit Unit return type makes withContext discard whatever the DAO call returns, so
     * callers never see it.
     */
    suspend fun updateInvoice(salesMaster: SalesMaster): Unit = withContext(Dispatchers.IO) {
        salesMasterDao.updateInvoice(salesMaster)
    }

    suspend fun updateInvoiceStatus(invoiceId: Long, status: String): Unit = withContext(Dispatchers.IO) {
        salesMasterDao.updateStatus(invoiceId, status)
    }

    /**
     * Each call runs on the IO dispatcher, so callers on the main thread do not run the database
     * work there.
     */
    suspend fun getHeldBills(): List<SalesMaster> = withContext(Dispatchers.IO) {
        salesMasterDao.getHeldBills()
    }

    /**
     * The return type is inferred from the DAO, so its nullability follows whatever the DAO
     * declares.
     */
    suspend fun getInvoiceById(invoiceId: Long) = withContext(Dispatchers.IO) {
        salesMasterDao.getInvoiceById(invoiceId)
    }

    suspend fun getInvoiceByNumber(invoiceNumber: String) = withContext(Dispatchers.IO) {
        salesMasterDao.getInvoiceByNumber(invoiceNumber)
    }

    suspend fun getInvoiceWithItems(invoiceId: Long): InvoiceWithItems = withContext(Dispatchers.IO) {
        salesMasterDao.getInvoiceWithItems(invoiceId)
    }

    suspend fun searchRefundableInvoices(query: String): List<SalesMaster> = withContext(Dispatchers.IO) {
        salesMasterDao.searchRefundableInvoices(query)
    }

    /**
     * Returns completed SalesMaster records in the date range.
     */
    suspend fun getCompletedInvoicesInRange(from: Long, to: Long): List<SalesMaster> = withContext(Dispatchers.IO) {
        // from and to are passed through unchanged; the DAO query decides their units and whether
        // the bounds are inclusive.
        salesMasterDao.getCompletedInvoicesInRange(from, to)
    }

    /**
     * Returns completed SalesMaster records in the date range for one terminal.
     */
    suspend fun getCompletedInvoicesInRangeForTerminal(
        from: Long,
        to: Long,
        terminalId: String
    ): List<SalesMaster> = withContext(Dispatchers.IO) {
        salesMasterDao.getCompletedInvoicesInRangeForTerminal(from, to, terminalId)
    }

    /**
     * Returns aggregated sales totals per terminal for the given time window.
     */
    suspend fun getTerminalSalesBreakdown(from: Long, to: Long): List<TerminalSalesRow> = withContext(Dispatchers.IO) {
        salesMasterDao.getTerminalSalesBreakdown(from, to)
    }

}
