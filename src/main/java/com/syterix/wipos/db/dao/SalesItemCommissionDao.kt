package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.SalesItemCommission

/**
 * Commission queries.
 */
@Dao
interface SalesItemCommissionDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(row: SalesItemCommission): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(rows: List<SalesItemCommission>)

    /** All commission rows for one invoice. */
    @Query("SELECT * FROM sales_item_commissions WHERE invoice_id = :invoiceId")
    suspend fun getForInvoice(invoiceId: Long): List<SalesItemCommission>

    /**
     * Per-employee commission rows in a date range, oldest first.
     */
    @Query(
        "SELECT * FROM sales_item_commissions " +
        "WHERE employee_id = :employeeId " +
        "AND created_at >= :fromMs AND created_at <= :toMs " +
        "ORDER BY created_at ASC"
    )
    /**
     * Both ends are inclusive, so toMs should be the last millisecond to include.
     */
    suspend fun getForEmployeeInRange(
        employeeId: String,
        fromMs: Long,
        toMs: Long,
    ): List<SalesItemCommission>

    /**
     * SUM of `commission_amount` for an employee in a date range.
     */
    @Query(
        "SELECT COALESCE(SUM(commission_amount), 0) FROM sales_item_commissions " +
        "WHERE employee_id = :employeeId " +
        "AND created_at >= :fromMs AND created_at <= :toMs"
    )
    /**
     * COALESCE turns an empty range into 0 instead of NULL, which the non-null Double return could
     * not hold.
     */
    suspend fun payableForEmployeeInRange(
        employeeId: String,
        fromMs: Long,
        toMs: Long,
    ): Double

    @Query("DELETE FROM sales_item_commissions")
    suspend fun deleteAll()

    /** Returns every commission row with a non-zero amount for the given
     * list of item ids, in one SQL call. */
    @Query("""
        SELECT * FROM sales_item_commissions 
        WHERE item_id IN (:itemIds) AND commission_amount != 0
    """)
    /**
     * An empty list returns no rows. A very long list can exceed SQLite's bound-parameter limit.
     */
    suspend fun getActiveForItems(itemIds: List<Long>): List<SalesItemCommission>

    // Sync
    @Query("SELECT * FROM sales_item_commissions WHERE synced_to_cloud = 0 LIMIT 100")
    suspend fun getUnsynced(): List<SalesItemCommission>

    /**
     * getUnsynced returns at most 100 rows in no set order. Each row must be marked here before
     * the next call can return new ones.
     */
    @Query("UPDATE sales_item_commissions SET synced_to_cloud = 1 WHERE id = :id")
    suspend fun markSynced(id: Long)
}
