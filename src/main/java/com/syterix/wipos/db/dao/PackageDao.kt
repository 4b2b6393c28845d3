/*
 * Room access to the package catalogue, keyed by a String package_id. The selling lists show only
 * packages with is_active = 1, sorted by name, while the admin list shows every package. Rows are
 * written whole by upsert or upsertAll and removed by id or all at once. Rows with synced_to_cloud
 * 0 wait for a push until markSynced sets the flag.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.PackageBundle
import kotlinx.coroutines.flow.Flow

/** Package / combo catalogue. */
@Dao
interface PackageDao {

    /**
     * Streams active packages; getAll below runs the same query once.
     */
    @Query("SELECT * FROM packages WHERE is_active = 1 ORDER BY name ASC")
    fun observeAll(): Flow<List<PackageBundle>>

    /**
     * One-shot form of observeAll, with the same active-only filter and name order.
     */
    @Query("SELECT * FROM packages WHERE is_active = 1 ORDER BY name ASC")
    suspend fun getAll(): List<PackageBundle>

    /** Every package, inactive ones too, for the admin list. */
    @Query("SELECT * FROM packages ORDER BY name ASC")
    fun observeAllIncludingInactive(): Flow<List<PackageBundle>>

    /**
     * There is no is_active filter here, so an inactive package is still found by its id.
     */
    @Query("SELECT * FROM packages WHERE package_id = :packageId LIMIT 1")
    suspend fun getById(packageId: String): PackageBundle?

    @Query("SELECT * FROM packages WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<PackageBundle>

    /**
     * REPLACE swaps in the whole row, so a caller must pass every field, including synced_to_cloud.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(pkg: PackageBundle)

    /**
     * Each row is replaced whole, as in upsert, so every field must be set on every object in the
     * list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(packages: List<PackageBundle>)

    /**
     * Only the flag is written, so the package stays out of getUnsynced until an upsert writes 0
     * again.
     */
    @Query("UPDATE packages SET synced_to_cloud = 1 WHERE package_id = :packageId")
    suspend fun markSynced(packageId: String)

    /**
     * Deleting an id that is not present changes nothing.
     */
    @Query("DELETE FROM packages WHERE package_id = :packageId")
    suspend fun deleteById(packageId: String)

    /**
     * Removes every package, active or not.
     */
    @Query("DELETE FROM packages")
    suspend fun deleteAll()
}
