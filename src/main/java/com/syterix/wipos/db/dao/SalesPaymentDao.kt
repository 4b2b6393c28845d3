/*
 * Room data access for payment rows linked to invoices: bulk insert, reading and deleting by
 * invoice, and per-method payment totals over a time window. The totals queries join each payment
 * to its invoice in sales_master so that the invoice's timestamp, status and terminal can filter
 * it. An invoice with payments under two methods adds to both method groups.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syterix.wipos.db.entities.SalesPayment

@Dao
interface SalesPaymentDao {
    @Insert
    suspend fun insertPayments(payments: List<SalesPayment>)

    @Query("SELECT * FROM sales_payments WHERE invoice_id = :invoiceId")
    suspend fun getPaymentsForInvoice(invoiceId: Long): List<SalesPayment>

    /**
     * Only payment rows are removed; the matching sales_master row is left as it is.
     */
    @Query("DELETE FROM sales_payments WHERE invoice_id = :invoiceId")
    suspend fun deletePaymentsByInvoice(invoiceId: Long)

    /**
     * BETWEEN includes both ends, so timestamps equal to from or to count. VOID invoices are left
     * out. A method with no matching payments gives no row at all rather than a zero total.
     */
    @Query("""
        SELECT p.method AS method, SUM(p.amount) AS total 
        FROM sales_payments p
        INNER JOIN sales_master i ON i.invoice_id = p.invoice_id
        WHERE i.timestamp BETWEEN :from AND :to AND i.status != 'VOID'
        GROUP BY p.method
    """)
    suspend fun getPaymentTotalsInRange(from: Long, to: Long): List<PaymentMethodTotal>

    /**
     * Same totals as above, limited to invoices whose terminal_id equals terminalId.
     */
    @Query("""
        SELECT p.method AS method, SUM(p.amount) AS total 
        FROM sales_payments p
        INNER JOIN sales_master i ON i.invoice_id = p.invoice_id
        WHERE i.timestamp BETWEEN :from AND :to AND i.status != 'VOID' AND i.terminal_id = :terminalId
        GROUP BY p.method
    """)
    suspend fun getPaymentTotalsInRangeForTerminal(from: Long, to: Long, terminalId: String): List<PaymentMethodTotal>
}
