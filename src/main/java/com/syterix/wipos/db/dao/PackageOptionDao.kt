package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.PackageOption
import kotlinx.coroutines.flow.Flow

/** A bundle's option slots. */
@Dao
interface PackageOptionDao {

    /**
     * Sorted by package_id, then sort_order, so each package's options come out grouped and in
     * slot order.
     */
    @Query("SELECT * FROM package_options ORDER BY package_id, sort_order ASC")
    fun observeAll(): Flow<List<PackageOption>>

    @Query("SELECT * FROM package_options ORDER BY package_id, sort_order ASC")
    suspend fun getAll(): List<PackageOption>

    @Query("SELECT * FROM package_options WHERE package_id = :packageId ORDER BY sort_order ASC")
    suspend fun getByPackage(packageId: String): List<PackageOption>

    @Query("SELECT * FROM package_options WHERE option_id = :optionId LIMIT 1")
    suspend fun getById(optionId: String): PackageOption?

    @Query("SELECT * FROM package_options WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<PackageOption>

    /**
     * REPLACE swaps in the whole row, so synced_to_cloud comes from the object passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(option: PackageOption)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(options: List<PackageOption>)

    @Query("UPDATE package_options SET synced_to_cloud = 1 WHERE option_id = :optionId")
    suspend fun markSynced(optionId: String)

    /**
     * Only the option row is deleted; its member rows in package_option_items are not removed by
     * this statement.
     */
    @Query("DELETE FROM package_options WHERE option_id = :optionId")
    suspend fun deleteById(optionId: String)

    /**
     * Also removes options not yet synced.
     */
    @Query("DELETE FROM package_options")
    suspend fun deleteAll()
}
