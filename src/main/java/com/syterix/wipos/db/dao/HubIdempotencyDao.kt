/*
 * Keeps the response stored for each op_id so it can be read back with responseFor. IGNORE keeps
 * the first record when an op_id is inserted again, and pruneOlderThan deletes records created
 * before the cutoff.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.HubIdempotencyRecord

@Dao
interface HubIdempotencyDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(record: HubIdempotencyRecord)

    @Query("SELECT response_json FROM hub_idempotency WHERE op_id = :opId")
    suspend fun responseFor(opId: String): String?

    @Query("DELETE FROM hub_idempotency WHERE created_at < :cutoff")
    suspend fun pruneOlderThan(cutoff: Long)
}
