/*
 * Reads and writes additional_charges rows through Room. It offers a live per-group list for
 * screens and single-row insert, update and delete. Cloud sync reads rows with synced_to_cloud = 0
 * via getUnsynced and then flags each one with markSynced. upsertAll and deleteAll support bulk
 * replacement.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.AdditionalCharge
import kotlinx.coroutines.flow.Flow

@Dao
interface AdditionalChargeDao {
    /**
     * Emits again each time additional_charges changes; a group with no charges yields an empty
     * list.
     */
    @Query("SELECT * FROM additional_charges WHERE group_id = :groupId ORDER BY name ASC")
    fun observeByGroup(groupId: Long): Flow<List<AdditionalCharge>>

    /**
     * A key clash aborts (throws) rather than replacing. The returned Long is the row id of the
     * inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(charge: AdditionalCharge): Long

    /**
     * Matches the row by primary key; a charge with no stored row changes nothing.
     */
    @Update
    suspend fun update(charge: AdditionalCharge)

    @Delete
    suspend fun delete(charge: AdditionalCharge)

    // ── Cloud sync ──
    @Query("SELECT * FROM additional_charges WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<AdditionalCharge>

    /**
     * Call only after the row is uploaded, or getUnsynced keeps returning it.
     */
    @Query("UPDATE additional_charges SET synced_to_cloud = 1 WHERE charge_id = :chargeId")
    suspend fun markSynced(chargeId: Long)

    @Query("SELECT * FROM additional_charges ORDER BY name ASC")
    suspend fun getAll(): List<AdditionalCharge>

    /**
     * Returns null when no row carries cloudId; LIMIT 1 keeps a single row if several do.
     */
    @Query("SELECT * FROM additional_charges WHERE cloud_id = :cloudId LIMIT 1")
    suspend fun getByCloudId(cloudId: String): AdditionalCharge?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(charges: List<AdditionalCharge>)

    /**
     * Clears every charge in all groups.
     */
    @Query("DELETE FROM additional_charges")
    suspend fun deleteAll()
}
