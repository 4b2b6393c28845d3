/*
 * Room access to the line items of dine-in orders: lines are inserted, edited, deleted and read
 * per order, and flagged once sent to the kitchen. fired_to_kitchen only goes from 0 to 1 here,
 * through markFired for one line or markAllFired for a whole order; no method sets it back to 0.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.FnbOrderItem

@Dao
interface FnbOrderItemDao {

    /**
     * Oldest first by item_id, so items keep the order in which they were added.
     */
    @Query("SELECT * FROM fnb_order_items WHERE order_id = :orderId ORDER BY item_id ASC")
    suspend fun getByOrder(orderId: Long): List<FnbOrderItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: FnbOrderItem): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<FnbOrderItem>)

    @Update
    suspend fun update(item: FnbOrderItem)

    @Delete
    suspend fun delete(item: FnbOrderItem)

    @Query("UPDATE fnb_order_items SET fired_to_kitchen = 1 WHERE item_id = :itemId")
    suspend fun markFired(itemId: Long)

    /**
     * Only lines still at 0 are touched, so lines already fired stay as they are, and an order
     * with nothing left to fire changes no rows.
     */
    @Query("UPDATE fnb_order_items SET fired_to_kitchen = 1 WHERE order_id = :orderId AND fired_to_kitchen = 0")
    suspend fun markAllFired(orderId: Long)

    @Query("UPDATE fnb_order_items SET note = :note WHERE item_id = :itemId")
    suspend fun updateNote(itemId: Long, note: String)

    /**
     * Both values are written as passed and nothing here recomputes line_total, so the caller must
     * send a matching pair, for example qty 3 at 4.50 each with lineTotal 13.50.
     */
    @Query("UPDATE fnb_order_items SET qty = :qty, line_total = :lineTotal WHERE item_id = :itemId")
    suspend fun updateQty(itemId: Long, qty: Double, lineTotal: Double)
}
