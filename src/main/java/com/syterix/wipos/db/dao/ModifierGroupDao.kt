/*
 * Room access to modifier groups: the list streams either with or without each group's modifiers,
 * sorted by name. Groups are read by id or cloud_id, written, and deleted singly or all at once.
 * getGroupsForProduct finds the groups linked to a barcode through the product_modifier_groups
 * table. Rows with synced_to_cloud 0 are read for a push and then flagged by markSynced.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import kotlinx.coroutines.flow.Flow

@Dao
interface ModifierGroupDao {

    @Transaction
    @Query("SELECT * FROM modifier_groups ORDER BY name ASC")
    fun observeAllWithModifiers(): Flow<List<ModifierGroupWithModifiers>>

    /**
     * Same rows and order as above, without the modifiers, for screens that need only the group
     * fields.
     */
    @Query("SELECT * FROM modifier_groups ORDER BY name ASC")
    fun observeAll(): Flow<List<ModifierGroup>>

    /**
     * No ORDER BY, so unlike the observed lists the order is not fixed.
     */
    @Query("SELECT * FROM modifier_groups")
    suspend fun getAll(): List<ModifierGroup>

    /**
     * Null when no group has this id.
     */
    @Query("SELECT * FROM modifier_groups WHERE group_id = :groupId")
    suspend fun getById(groupId: Long): ModifierGroup?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(group: ModifierGroup): Long

    /**
     * Matches by primary key; if no row matches, nothing changes.
     */
    @Update
    suspend fun update(group: ModifierGroup)

    @Delete
    suspend fun delete(group: ModifierGroup)

    /**
     * Removes every group row in one statement.
     */
    @Query("DELETE FROM modifier_groups")
    suspend fun deleteAll()

    // Get all modifier groups linked to a specific product (joins through junction)
    @Transaction
    @Query("""
        SELECT g.* FROM modifier_groups g
        INNER JOIN product_modifier_groups pmg ON pmg.group_id = g.group_id
        WHERE pmg.product_barcode = :barcode
        ORDER BY g.name ASC
    """)
    /**
     * Groups come by name, as in observeAll (the junction table holds no order). A barcode with
     * no links gives an empty list.
     */
    suspend fun getGroupsForProduct(barcode: String): List<ModifierGroupWithModifiers>

    // Sync
    @Query("SELECT * FROM modifier_groups WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<ModifierGroup>

    /**
     * Only the sync flag changes; the other columns are left as they are.
     */
    @Query("UPDATE modifier_groups SET synced_to_cloud = 1 WHERE group_id = :groupId")
    suspend fun markSynced(groupId: Long)

    /**
     * LIMIT 1 gives a single row if several share a cloud_id, and null when none match.
     */
    @Query("SELECT * FROM modifier_groups WHERE cloud_id = :cloudId LIMIT 1")
    suspend fun getByCloudId(cloudId: String): ModifierGroup?
}
