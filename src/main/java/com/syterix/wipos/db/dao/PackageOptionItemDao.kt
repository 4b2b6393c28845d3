package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.PackageOptionItem
import kotlinx.coroutines.flow.Flow

/** Members of a package option (the eligible products for an option). */
@Dao
interface PackageOptionItemDao {

    /**
     * Sorted by option_id, then item_id, so members of each option come out together and in
     * insertion order.
     */
    @Query("SELECT * FROM package_option_items ORDER BY option_id, item_id ASC")
    fun observeAll(): Flow<List<PackageOptionItem>>

    @Query("SELECT * FROM package_option_items ORDER BY option_id, item_id ASC")
    suspend fun getAll(): List<PackageOptionItem>

    @Query("SELECT * FROM package_option_items WHERE option_id = :optionId ORDER BY item_id ASC")
    suspend fun getByOption(optionId: String): List<PackageOptionItem>

    /**
     * Returns the rowid of the inserted row; on a clash, REPLACE deletes the old row first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: PackageOptionItem): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<PackageOptionItem>)

    @Query("DELETE FROM package_option_items WHERE item_id = :itemId")
    suspend fun deleteById(itemId: Long)

    /**
     * Removes every member of one option, for example before an upsertAll writes the new set.
     */
    @Query("DELETE FROM package_option_items WHERE option_id = :optionId")
    suspend fun deleteByOption(optionId: String)

    /**
     * Clears the members of every option.
     */
    @Query("DELETE FROM package_option_items")
    suspend fun deleteAll()
}
