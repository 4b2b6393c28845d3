package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.relations.InvoiceWithItems
import kotlinx.coroutines.flow.Flow

/**
 * Status values used here are 'COMPLETED', 'HELD', 'VOID' and 'REFUNDED'. Every date range in
 * this DAO is inclusive at both ends, BETWEEN included.
 */
@Dao
interface SalesMasterDao {

    // ═════════════════════════════════════════════════════════════════
    // INSERTS
    // ═════════════════════════════════════════════════════════════════

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertInvoice(salesMaster: SalesMaster): Long

    // ═════════════════════════════════════════════════════════════════
    // QUERIES — REPORTING (READ-ONLY)
    // ═════════════════════════════════════════════════════════════════

    @Transaction
    @Query("SELECT * FROM sales_master WHERE invoice_id = :invoiceId LIMIT 1")
    suspend fun getInvoiceWithItems(invoiceId: Long): InvoiceWithItems?

    @Transaction
    @Query("SELECT * FROM sales_master ORDER BY created_at DESC")
    fun observeAllInvoices(): Flow<List<SalesMaster>>

    /**
     * Both range ends are inclusive, and the flow re-emits whenever sales_master changes.
     */
    @Transaction
    @Query("""
        SELECT * FROM sales_master
        WHERE status = 'COMPLETED'
        AND created_at >= :from AND created_at <= :to
        ORDER BY created_at DESC
    """)
    fun observeCompletedInvoicesInRange(from: Long, to: Long): Flow<List<SalesMaster>>

    /**
     * LIMIT 1: if two rows share a number, only one of them is returned.
     */
    @Query("SELECT * FROM sales_master WHERE invoice_number = :invoiceNumber LIMIT 1")
    suspend fun getInvoiceByNumber(invoiceNumber: String): SalesMaster?

    @Query("SELECT * FROM sales_master WHERE invoice_id = :invoiceId LIMIT 1")
    suspend fun getInvoiceById(invoiceId: Long): SalesMaster?

    // ═════════════════════════════════════════════════════════════════
    // HELD BILLS
    // ═════════════════════════════════════════════════════════════════

    @Query("SELECT * FROM sales_master WHERE status = 'HELD' ORDER BY created_at DESC")
    fun observeHeldBills(): Flow<List<SalesMaster>>

    @Query("SELECT * FROM sales_master WHERE status = 'HELD' ORDER BY created_at DESC")
    suspend fun getHeldBills(): List<SalesMaster>

    // ═════════════════════════════════════════════════════════════════
    // STATUS UPDATES — Void / Refund cascade
    // ═════════════════════════════════════════════════════════════════

    @Query("""
        UPDATE sales_master SET 
            status = :status,
            updated_at = :now
        WHERE invoice_id = :invoiceId
    """)
    /**
     * Writes the status whatever the current one is. When two terminals may void or refund the
     * same invoice, updateStatusWithReasonIfCompleted succeeds only for the first.
     */
    suspend fun updateStatus(invoiceId: Long, status: String, now: Long = System.currentTimeMillis())

    @Query("""
        UPDATE sales_master SET
            status = :status,
            void_reason = :reason,
            updated_at = :now
        WHERE invoice_id = :invoiceId
    """)
    suspend fun updateStatusWithReason(
        invoiceId: Long,
        status: String,
        reason: String,
        now: Long = System.currentTimeMillis()
    )


    /**
     * TOCTOU-safe void/refund. Sets the status + reason ONLY if the
     * row is STILL 'COMPLETED'. Returns the number of rows updated (1 = we won
     * the race; 0 = the invoice was already voided/refunded).
     */
    @Query("""
        UPDATE sales_master
        SET status = :status, void_reason = :reason, updated_at = :now
        WHERE invoice_id = :invoiceId AND status = 'COMPLETED'
    """)
    /**
     * Also returns 0 when no invoice has this id.
     */
    suspend fun updateStatusWithReasonIfCompleted(
        invoiceId: Long,
        status: String,
        reason: String,
        now: Long = System.currentTimeMillis(),
    ): Int

    /** Void/refund record — reason, restock decision, optional written
     * justification when stock is NOT returned. */
    @Query("""
        UPDATE sales_master SET
            status = :status,
            refund_reason = :refundReason,
            stock_returned = :stockReturned,
            no_return_reason = :noReturnReason,
            updated_at = :now
        WHERE invoice_id = :invoiceId
    """)
    /**
     * Unconditional, like updateStatus. noReturnReason is stored even when stockReturned is true.
     */
    suspend fun updateStatusWithRefundReason(
        invoiceId: Long,
        status: String,
        refundReason: String?,
        stockReturned: Boolean,
        noReturnReason: String?,
        now: Long = System.currentTimeMillis()
    )

    @Update
    suspend fun updateInvoice(salesMaster: SalesMaster)

    @Query("SELECT COUNT(*) FROM sales_master WHERE status = 'COMPLETED'")
    suspend fun countCompletedSales(): Int

    // ═════════════════════════════════════════════════════════════════
    // DASHBOARD AGGREGATES — read-only reporting
    // ═════════════════════════════════════════════════════════════════

    /** Total completed sales + count over a date range. */
    @Query("""
        SELECT 
            COUNT(*) AS invoiceCount,
            COALESCE(SUM(subtotal), 0.0) AS grossSales,
            COALESCE(SUM(discount_amount), 0.0) AS totalDiscount,
            COALESCE(SUM(total_amount), 0.0) AS netSales
        FROM sales_master
        WHERE status = 'COMPLETED'
          AND created_at >= :from AND created_at <= :to
    """)
    /**
     * An empty range gives invoiceCount 0 and 0.0 sums instead of NULL sums.
     */
    suspend fun getSalesSummary(from: Long, to: Long): SalesSummary

    /**
     * Per-POS (per-terminal) sales breakdown over a date range. Groups by
     * `terminal_id` exactly as stored.
     */
    @Query("""
        SELECT
            sm.terminal_id AS terminalId,
            COUNT(*) AS txCount,
            COALESCE(SUM(sm.total_amount), 0.0) AS netTotal
        FROM sales_master sm
        WHERE sm.status = 'COMPLETED'
          AND sm.created_at >= :from AND sm.created_at <= :to
        GROUP BY sm.terminal_id
        ORDER BY netTotal DESC
    """)
    suspend fun getTerminalSalesBreakdown(from: Long, to: Long): List<TerminalSalesRow>

    /** Completed sales not yet synced, oldest first. */
    @Query("""
        SELECT * FROM sales_master
        WHERE status = 'COMPLETED' AND synced_to_cloud = 0
        ORDER BY created_at ASC
        LIMIT :limit
    """)
    /**
     * Only COMPLETED invoices are picked up, never held, voided or refunded ones. markAsSynced
     * removes an invoice from later batches.
     */
    suspend fun getUnsyncedCompletedSales(limit: Int = 50): List<SalesMaster>

    /** Export: every invoice in the range, oldest first. */
    @Query("""
        SELECT * FROM sales_master
        WHERE created_at >= :from AND created_at <= :to
        ORDER BY created_at ASC
    """)
    /**
     * Includes all statuses, held and voided too.
     */
    suspend fun getInvoicesForExport(from: Long, to: Long): List<SalesMaster>

    /** Mark an invoice as synced. */
    @Query("UPDATE sales_master SET synced_to_cloud = 1 WHERE invoice_id = :invoiceId")
    suspend fun markAsSynced(invoiceId: Long)

    /**
     * Per-customer order history lookup by `customer_phone`, newest first.
     */
    @Query("""
        SELECT * FROM sales_master
         WHERE customer_phone = :phone
         ORDER BY created_at DESC
         LIMIT 100
    """)
    /**
     * Capped at the 100 newest invoices.
     */
    suspend fun getInvoicesForCustomerPhone(phone: String): List<SalesMaster>

    /** Voided invoices within the range. */
    @Query("""
        SELECT * FROM sales_master
        WHERE status = 'VOID' AND created_at BETWEEN :from AND :to
        ORDER BY created_at ASC
    """)
    /**
     * Filters on created_at, so an invoice created before the range but voided inside it is not
     * listed.
     */
    suspend fun getVoidedInvoicesInRange(from: Long, to: Long): List<SalesMaster>

    /** Refunded invoices within the range. */
    @Query("""
        SELECT * FROM sales_master
        WHERE status = 'REFUNDED' AND created_at BETWEEN :from AND :to
        ORDER BY created_at ASC
    """)
    /**
     * Follows the same rules as getVoidedInvoicesInRange.
     */
    suspend fun getRefundedInvoicesInRange(from: Long, to: Long): List<SalesMaster>

    /** Free-text search over completed invoices by number or customer phone. */
    @Query("""
        SELECT * FROM sales_master
        WHERE status = 'COMPLETED'
          AND (invoice_number LIKE '%' || :query || '%'
               OR customer_phone LIKE '%' || :query || '%')
        ORDER BY created_at DESC
        LIMIT 200
    """)
    /**
     * Only the newest 200 matches come back. An empty query returns the latest 200 completed
     * invoices, and % or _ in the query act as wildcards.
     */
    suspend fun searchRefundableInvoices(query: String): List<SalesMaster>

    /** Completed invoices within the range, newest first. */
    @Query("""
        SELECT * FROM sales_master
         WHERE status = 'COMPLETED'
           AND created_at BETWEEN :from AND :to
         ORDER BY created_at DESC
    """)
    suspend fun getCompletedInvoicesInRange(
        from: Long,
        to: Long
    ): List<SalesMaster>

    /**
     * Same as [getCompletedInvoicesInRange] but scoped to ONE terminal's
     * invoices (`terminal_id == terminalId`).
     */
    @Query("""
        SELECT * FROM sales_master
         WHERE status = 'COMPLETED'
           AND created_at BETWEEN :from AND :to
           AND terminal_id = :terminalId
         ORDER BY created_at DESC
    """)
    /**
     * Uses the same inclusive range as getCompletedInvoicesInRange.
     */
    suspend fun getCompletedInvoicesInRangeForTerminal(
        from: Long,
        to: Long,
        terminalId: String
    ): List<SalesMaster>

    /** Look up by receipt token. */
    @Query("SELECT * FROM sales_master WHERE receipt_token = :token LIMIT 1")
    suspend fun getByReceiptToken(token: String): SalesMaster?

    // ═════════════════════════════════════════════════════════════════
    // SATELLITE SALES → SERVER APPROVAL  (offline "pending" sales)
    // ═════════════════════════════════════════════════════════════════

    /** Offline-pending satellite sales awaiting server approval. */
    @Query("SELECT * FROM sales_master WHERE satellite_pending = 1 " +
        "AND status = 'COMPLETED' " +
        "ORDER BY created_at DESC")
    /**
     * State 1 is pending; promoteSatellitePendingSale sets 0 and markSatellitePendingRejected sets
     * 2. Only COMPLETED sales are listed, the most recently created first.
     */
    suspend fun getSatellitePendingSales(): List<SalesMaster>

    /** Count of satellite sales in the given state. */
    @Query("SELECT COUNT(*) FROM sales_master WHERE satellite_pending = :state")
    suspend fun countSatellitePending(state: Int): Int

    /** Flip a pending sale to approved + assign its final server invoice number. */
    @Query("UPDATE sales_master SET satellite_pending = 0, " +
        "invoice_number = :invoiceNumber, updated_at = :now WHERE invoice_id = :invoiceId")
    /**
     * The server number replaces invoice_number, so the local number is overwritten. Runs
     * whatever the current state is, and now has no default here.
     */
    suspend fun promoteSatellitePendingSale(invoiceId: Long, invoiceNumber: String, now: Long)

    /** Mark a pending sale rejected. */
    @Query("UPDATE sales_master SET satellite_pending = 2, updated_at = :now WHERE invoice_id = :invoiceId")
    suspend fun markSatellitePendingRejected(invoiceId: Long, now: Long)

    /** Reactive count of satellite sales in the given state. */
    @Query("SELECT COUNT(*) FROM sales_master WHERE satellite_pending = :state")
    fun observeSatellitePendingCount(state: Int): kotlinx.coroutines.flow.Flow<Int>

    /** Deletes every invoice row. */
    @Query("DELETE FROM sales_master")
    suspend fun deleteAll()
}
