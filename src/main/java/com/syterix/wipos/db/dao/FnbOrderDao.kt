/*
 * Room access for dine-in orders: it finds a table's OPEN order, streams open orders and a single
 * order with its items, changes status, and reads the highest running number since a start-of-day
 * time. Orders with status PAID or VOID and synced_to_cloud 0 form the sync queue until markSynced
 * sets the flag to 1.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.relations.FnbOrderWithItems
import kotlinx.coroutines.flow.Flow

@Dao
interface FnbOrderDao {

    @Transaction
    @Query("SELECT * FROM fnb_orders WHERE order_id = :orderId")
    suspend fun getOrderWithItems(orderId: Long): FnbOrderWithItems?

    @Transaction
    @Query("SELECT * FROM fnb_orders WHERE order_id = :orderId")
    fun observeOrderWithItems(orderId: Long): Flow<FnbOrderWithItems?>

    /**
     * If a table has more than one OPEN row, LIMIT 1 returns only one, and with no ORDER BY which
     * one is not fixed.
     */
    @Query("SELECT * FROM fnb_orders WHERE table_id = :tableId AND status = 'OPEN' LIMIT 1")
    suspend fun getOpenOrderForTable(tableId: Long): FnbOrder?

    @Query("SELECT * FROM fnb_orders WHERE status = 'OPEN' ORDER BY opened_at ASC")
    fun observeOpenOrders(): Flow<List<FnbOrder>>

    /**
     * With REPLACE, a row whose key already exists is removed and the new one inserted in its
     * place; the returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(order: FnbOrder): Long

    @Update
    suspend fun update(order: FnbOrder)

    /**
     * Any status string is written whatever the current status is, and void_reason is left as it
     * was.
     */
    @Query("UPDATE fnb_orders SET status = :status WHERE order_id = :orderId")
    suspend fun updateStatus(orderId: Long, status: String)

    @Query("UPDATE fnb_orders SET status = :status, void_reason = :reason WHERE order_id = :orderId")
    suspend fun updateStatusWithVoidReason(orderId: Long, status: String, reason: String)

    /**
     * MAX is NULL, so null in Kotlin, when no order was opened at or after startOfDayMs; if
     * numbers 1 to 7 exist since then, it gives 7.
     */
    @Query("SELECT MAX(running_number) FROM fnb_orders WHERE opened_at >= :startOfDayMs")
    suspend fun getMaxRunningNumberToday(startOfDayMs: Long): Int?

    // Sync
    @Query("SELECT * FROM fnb_orders WHERE synced_to_cloud = 0 AND status IN ('PAID','VOID')")
    suspend fun getUnsyncedPaidOrders(): List<FnbOrder>

    @Query("UPDATE fnb_orders SET synced_to_cloud = 1 WHERE order_id = :orderId")
    suspend fun markSynced(orderId: Long)

    @Query("SELECT * FROM fnb_orders WHERE order_id = :orderId")
    suspend fun getById(orderId: Long): FnbOrder?
}
