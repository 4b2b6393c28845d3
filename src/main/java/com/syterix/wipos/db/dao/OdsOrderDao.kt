package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.OdsOrder
import kotlinx.coroutines.flow.Flow

/**
 * Local queries for the Order Display System queue.
 * Timestamp defaults are System.currentTimeMillis().
 */
@Dao
interface OdsOrderDao {

    /**
     * Status moves PREPARING → READY → COLLECTED. Recall sends READY back to PREPARING, and cancel
     * applies to either active state. Only PREPARING and READY rows appear here, sorted by their
     * per-day order_no.
     */
    @Query("SELECT * FROM ods_orders WHERE day_key = :dayKey AND status IN ('PREPARING','READY') ORDER BY order_no")
    fun observeActive(dayKey: String): Flow<List<OdsOrder>>

    /** One-shot fetch of active (PREPARING/READY) orders for a day. */
    @Query("SELECT * FROM ods_orders WHERE day_key = :dayKey AND status IN ('PREPARING','READY') ORDER BY order_no")
    suspend fun getActive(dayKey: String): List<OdsOrder>

    /**
     * Null when no row has this id, for example after prune or deleteAll removed it.
     */
    @Query("SELECT * FROM ods_orders WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): OdsOrder?

    @Query("SELECT * FROM ods_orders WHERE invoice_id = :invoiceId LIMIT 1")
    suspend fun getByInvoiceId(invoiceId: Long): OdsOrder?

    @Query("SELECT COALESCE(MAX(order_no), 0) FROM ods_orders WHERE day_key = :dayKey")
    suspend fun maxOrderNoForDay(dayKey: String): Int

    /**
     * ABORT makes a key clash throw instead of overwriting a queued order. The updates below
     * return the number of rows changed: 0 means the status guard did not match or the row is
     * gone. autoCollectReadyBefore has no day_key filter, and it moves rows to READY, not
     * COLLECTED.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(order: OdsOrder): Long

    /** Mark all 'PREPARING' orders whose createdAt is before [cutoff] as 'READY' (auto-ready). */
    @Query("UPDATE ods_orders SET status = 'READY', ready_at = :ts WHERE status = 'PREPARING' AND created_at < :cutoff")
    suspend fun autoCollectReadyBefore(cutoff: Long, ts: Long = System.currentTimeMillis()): Int

    /** Guarded: only flips it if it was still 'PREPARING'. */
    @Query("UPDATE ods_orders SET status = 'READY', ready_at = :ts WHERE id = :id AND status = 'PREPARING'")
    suspend fun markReady(id: Long, ts: Long = System.currentTimeMillis()): Int

    /** Recall a 'READY' order back to 'PREPARING'. */
    @Query("UPDATE ods_orders SET status = 'PREPARING', ready_at = NULL WHERE id = :id AND status = 'READY'")
    suspend fun recallToPreparing(id: Long): Int

    /** Guarded: only flips it if it is currently 'READY'. */
    @Query("UPDATE ods_orders SET status = 'COLLECTED', collected_at = :ts WHERE id = :id AND status = 'READY'")
    suspend fun markCollected(id: Long, ts: Long = System.currentTimeMillis()): Int

    /** Cancel an order. Only active (PREPARING/READY) orders are affected. */
    @Query("UPDATE ods_orders SET status = 'CANCELLED' WHERE invoice_id = :invoiceId AND status IN ('PREPARING','READY')")
    suspend fun cancelForInvoice(invoiceId: Long): Int

    /** Mark every active (PREPARING/READY) order for the day as 'COLLECTED'. */
    @Query("UPDATE ods_orders SET status = 'COLLECTED', collected_at = :ts WHERE day_key = :dayKey AND status IN ('PREPARING','READY')")
    suspend fun collectAllActive(dayKey: String, ts: Long = System.currentTimeMillis()): Int

    /** Prune the COLLECTED/CANCELLED queue rows older than [cutoff]. */
    @Query("DELETE FROM ods_orders WHERE status IN ('COLLECTED','CANCELLED') AND created_at < :cutoff")
    suspend fun prune(cutoff: Long): Int

    /**
     * Clears rows of every status and day, so maxOrderNoForDay returns 0 afterwards.
     */
    @Query("DELETE FROM ods_orders")
    suspend fun deleteAll()
}
