package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import kotlinx.coroutines.flow.Flow

/**
 * Groups are matched to products through product_additional_charge_groups by barcode.
 */
@Dao
interface AdditionalChargeGroupDao {
    @Transaction
    @Query("SELECT * FROM additional_charge_groups ORDER BY name")
    fun observeAllWithCharges(): Flow<List<AdditionalChargeGroupWithCharges>>

    /**
     * Unlike getAll, this includes inactive groups.
     */
    @Query("SELECT * FROM additional_charge_groups ORDER BY name")
    fun observeAll(): Flow<List<AdditionalChargeGroup>>

    /**
     * Only active groups linked to the barcode are returned. DISTINCT collapses repeated joins to
     * one row per group, ordered by name (the link table holds no order).
     */
    @Transaction
    @Query(
        "SELECT DISTINCT g.* FROM additional_charge_groups g " +
        "JOIN product_additional_charge_groups pg ON g.group_id = pg.group_id " +
        "WHERE pg.product_barcode = :barcode AND g.is_active = 1 " +
        "ORDER BY g.name"
    )
    suspend fun getGroupsForProduct(barcode: String): List<AdditionalChargeGroupWithCharges>

    /**
     * This returns active groups only, while both observe queries also include inactive ones.
     */
    @Query("SELECT * FROM additional_charge_groups WHERE is_active = 1 ORDER BY name")
    suspend fun getAll(): List<AdditionalChargeGroup>

    @Query("SELECT * FROM additional_charge_groups WHERE group_id = :groupId LIMIT 1")
    suspend fun getById(groupId: Long): AdditionalChargeGroup?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(group: AdditionalChargeGroup): Long

    @Update
    suspend fun update(group: AdditionalChargeGroup)

    @Delete
    suspend fun delete(group: AdditionalChargeGroup)

    // ── Cloud sync ──
    @Query("SELECT * FROM additional_charge_groups WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<AdditionalChargeGroup>

    /**
     * This sets only synced_to_cloud. Rows stay unsynced until it is called for their id.
     */
    @Query("UPDATE additional_charge_groups SET synced_to_cloud = 1 WHERE group_id = :groupId")
    suspend fun markSynced(groupId: Long)

    @Query("SELECT * FROM additional_charge_groups WHERE cloud_id = :cloudId LIMIT 1")
    suspend fun getByCloudId(cloudId: String): AdditionalChargeGroup?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(groups: List<AdditionalChargeGroup>)

    @Query("DELETE FROM additional_charge_groups")
    suspend fun deleteAll()
}
