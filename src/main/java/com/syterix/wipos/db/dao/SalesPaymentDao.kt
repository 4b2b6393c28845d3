package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syterix.wipos.db.entities.SalesPayment

@Dao
interface SalesPaymentDao {
    /**
     * The default ABORT conflict strategy means one duplicate key fails the whole insert.
     */
    @Insert
    suspend fun insertPayments(payments: List<SalesPayment>)

    @Query("SELECT * FROM sales_payment WHERE invoiceId = :invoiceId")
    suspend fun getPaymentsForInvoice(invoiceId: Long): List<SalesPayment>

    @Query("DELETE FROM sales_payment WHERE invoiceId = :invoiceId")
    suspend fun deletePaymentsByInvoice(invoiceId: Long)

    /**
     * BETWEEN includes both bounds. Voided invoices are skipped, and a method with no payments in
     * range gets no row rather than a zero total.
     */
    @Query("""
        SELECT p.paymentMethod, SUM(p.amount) AS total 
        FROM sales_payment p
        INNER JOIN invoices i ON i.invoiceId = p.invoiceId
        WHERE i.timestamp BETWEEN :from AND :to AND i.status != 'VOIDED'
        GROUP BY p.paymentMethod
    """)
    suspend fun getPaymentTotalsInRange(from: Long, to: Long): List<PaymentMethodTotal>

    /**
     * Same totals as above, limited to invoices whose machineId equals terminalId.
     */
    @Query("""
        SELECT p.paymentMethod, SUM(p.amount) AS total 
        FROM sales_payment p
        INNER JOIN invoices i ON i.invoiceId = p.invoiceId
        WHERE i.timestamp BETWEEN :from AND :to AND i.status != 'VOIDED' AND i.machineId = :terminalId
        GROUP BY p.paymentMethod
    """)
    suspend fun getPaymentTotalsInRangeForTerminal(from: Long, to: Long, terminalId: String): List<PaymentMethodTotal>
}
