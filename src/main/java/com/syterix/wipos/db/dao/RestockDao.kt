/*
 * Stores restock records as a master row plus item rows, and reads them back together as
 * RestockWithItems. Both inserts use ABORT, so a conflicting row makes the call fail instead of
 * replacing stored data. insertMaster returns the new row id. observeAllRestocks runs in a
 * transaction, so each master and its items are read together, newest timestamp first.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster
import com.syterix.wipos.db.relations.RestockWithItems
import kotlinx.coroutines.flow.Flow

@Dao
interface RestockDao {

    // ═════════════════════════════════════════════════════════════════
    // MASTER
    // ═════════════════════════════════════════════════════════════════

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertMaster(master: RestockMaster): Long

    // ═════════════════════════════════════════════════════════════════
    // ITEMS
    // ═════════════════════════════════════════════════════════════════

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertItems(items: List<RestockItem>)

    // ═════════════════════════════════════════════════════════════════
    // QUERIES
    // ═════════════════════════════════════════════════════════════════

    @Transaction
    @Query("SELECT * FROM restock_master ORDER BY timestamp DESC")
    fun observeAllRestocks(): Flow<List<RestockWithItems>>

    /**
     * Counts restock records in the day [dayStart, dayEnd).
     */
    @Query("""
        SELECT COUNT(*) FROM restock_master
        WHERE timestamp >= :dayStart AND timestamp < :dayEnd
    """)
    /**
     * The end is exclusive. With dayStart 0 and dayEnd 86400000, a record stamped 86400000 counts
     * toward the next day, so back-to-back days never count it twice.
     */
    suspend fun countRestocksInDay(dayStart: Long, dayEnd: Long): Int

    /** Deletes every restock master row. */
    @Query("DELETE FROM restock_master")
    suspend fun deleteAll()
}
