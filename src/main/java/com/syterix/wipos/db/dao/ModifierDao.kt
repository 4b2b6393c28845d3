/*
 * Room access to the modifiers of one modifier group, always in modifier_id order. observeByGroup
 * streams every modifier of the group, while getActiveByGroup returns only rows with is_active =
 * 1. setActive switches a modifier off or on without deleting it. Rows with synced_to_cloud 0 are
 * read for a push and flagged by markSynced.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.Modifier
import kotlinx.coroutines.flow.Flow

@Dao
interface ModifierDao {

    @Query("SELECT * FROM modifiers WHERE group_id = :groupId ORDER BY modifier_id ASC")
    fun observeByGroup(groupId: Long): Flow<List<Modifier>>

    @Query("SELECT * FROM modifiers WHERE group_id = :groupId AND is_active = 1 ORDER BY modifier_id ASC")
    suspend fun getActiveByGroup(groupId: Long): List<Modifier>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(modifier: Modifier): Long

    @Update
    suspend fun update(modifier: Modifier)

    /**
     * Room stores the Boolean as 1 or 0, so false hides the modifier from getActiveByGroup.
     */
    @Query("UPDATE modifiers SET is_active = :active WHERE modifier_id = :modifierId")
    suspend fun setActive(modifierId: Long, active: Boolean)

    @Delete
    suspend fun delete(modifier: Modifier)

    // Sync
    @Query("SELECT * FROM modifiers WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<Modifier>

    @Query("UPDATE modifiers SET synced_to_cloud = 1 WHERE modifier_id = :modifierId")
    suspend fun markSynced(modifierId: Long)

    /**
     * LIMIT 1 gives a single row when several share a cloud_id, and null when none match.
     */
    @Query("SELECT * FROM modifiers WHERE cloud_id = :cloudId LIMIT 1")
    suspend fun getByCloudId(cloudId: String): Modifier?
}
