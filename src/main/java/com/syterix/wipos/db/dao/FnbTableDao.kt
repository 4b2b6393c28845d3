/*
 * Room access to dine-in tables: the floor view streams every table with its orders in table_id
 * order, and tables are added, edited, deleted and synced here. Rows with synced_to_cloud 0 are
 * pushed and then flagged by markSynced, and getByCloudId finds a local row by its cloud key.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.relations.FnbTableWithOrders
import kotlinx.coroutines.flow.Flow

@Dao
interface FnbTableDao {

    @Transaction
    @Query("SELECT * FROM fnb_tables ORDER BY table_id ASC")
    fun observeTablesWithOrders(): Flow<List<FnbTableWithOrders>>

    /**
     * One-shot read in the same table_id order as the observed list.
     */
    @Query("SELECT * FROM fnb_tables ORDER BY table_id ASC")
    suspend fun getAllTables(): List<FnbTable>

    @Query("SELECT * FROM fnb_tables WHERE table_id = :tableId")
    suspend fun getById(tableId: Long): FnbTable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(table: FnbTable): Long

    @Update
    suspend fun update(table: FnbTable)

    /**
     * Only status is written; synced_to_cloud is left as it is.
     */
    @Query("UPDATE fnb_tables SET status = :status WHERE table_id = :tableId")
    suspend fun updateStatus(tableId: Long, status: String)

    @Delete
    suspend fun delete(table: FnbTable)

    /**
     * The table has no active flag, so this is a hard delete; its orders and their items go with
     * it (FK CASCADE).
     */
    @Query("DELETE FROM fnb_tables WHERE table_id = :tableId")
    suspend fun deleteById(tableId: Long)

    /**
     * Hard delete of every table.
     */
    @Query("DELETE FROM fnb_tables")
    suspend fun deleteAll()

    // Sync
    @Query("SELECT * FROM fnb_tables WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<FnbTable>

    @Query("UPDATE fnb_tables SET synced_to_cloud = 1 WHERE table_id = :tableId")
    suspend fun markSynced(tableId: Long)

    /**
     * LIMIT 1 gives a single row if several share a cloud_id, and null when none match.
     */
    @Query("SELECT * FROM fnb_tables WHERE cloud_id = :cloudId LIMIT 1")
    suspend fun getByCloudId(cloudId: String): FnbTable?
}
