/*
 * Reads and writes the categories table through Room. It covers ordered reads, a live list,
 * lookups by id or by name, and upsert and delete. getUnsynced and markSynced form the sync pair.
 * getProductCountForCategory counts products by matching their category column against a category
 * name, not an id.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.Category
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /**
     * Ordered by sort_order, then by name. getAll uses the same order.
     */
    @Query("SELECT * FROM categories ORDER BY sort_order ASC, name")
    fun observeAll(): Flow<List<Category>>

    @Query("SELECT * FROM categories ORDER BY sort_order ASC, name")
    suspend fun getAll(): List<Category>

    /**
     * Returns null when categoryId is unknown.
     */
    @Query("SELECT * FROM categories WHERE category_id = :categoryId")
    suspend fun getById(categoryId: String): Category?

    @Query("SELECT * FROM categories WHERE name = :name LIMIT 1")
    suspend fun getByName(name: String): Category?

    @Query("SELECT COUNT(*) FROM products WHERE category = :name")
    suspend fun getProductCountForCategory(name: String): Int

    /**
     * REPLACE overwrites the whole existing row with the same key, including synced_to_cloud.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(category: Category)

    /**
     * Each listed category replaces any stored row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(categories: List<Category>)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM categories WHERE category_id = :categoryId")
    suspend fun deleteById(categoryId: String)

    /**
     * Clears every category at once.
     */
    @Query("DELETE FROM categories")
    suspend fun deleteAll()

    /**
     * Lists rows whose synced_to_cloud is 0, including rows written back to 0 by an upsert.
     */
    @Query("SELECT * FROM categories WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<Category>

    /**
     * Flags one category by its String id; an unknown id changes nothing.
     */
    @Query("UPDATE categories SET synced_to_cloud = 1 WHERE category_id = :categoryId")
    suspend fun markSynced(categoryId: String)
}
