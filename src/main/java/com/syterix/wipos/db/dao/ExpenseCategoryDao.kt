/*
 * Reads and writes expense_categories through Room. It offers name-ordered reads, a live list, an
 * active-only read, edits and bulk replace. getUnsynced and markSynced let cloud sync find changed
 * rows and flag each one after upload.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.ExpenseCategory
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseCategoryDao {

    /**
     * getAll and observeAll share one order: by name.
     */
    @Query("SELECT * FROM expense_categories ORDER BY name")
    suspend fun getAll(): List<ExpenseCategory>

    /**
     * Emits again each time expense_categories changes.
     */
    @Query("SELECT * FROM expense_categories ORDER BY name")
    fun observeAll(): Flow<List<ExpenseCategory>>

    /**
     * Keeps the same name order but keeps only rows with is_active = 1.
     */
    @Query("SELECT * FROM expense_categories WHERE is_active = 1 ORDER BY name")
    suspend fun getAllActive(): List<ExpenseCategory>

    /**
     * REPLACE overwrites the whole row for a conflicting key, including synced_to_cloud.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(category: ExpenseCategory)

    /**
     * Matches by primary key; unlike upsert, it inserts nothing when the row is missing.
     */
    @Update
    suspend fun update(category: ExpenseCategory)

    /**
     * Each listed category replaces any stored row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(categories: List<ExpenseCategory>)

    /** Hard delete. */
    @Query("DELETE FROM expense_categories WHERE category_id = :categoryId")
    suspend fun deleteById(categoryId: String)

    /**
     * Clears every expense category at once.
     */
    @Query("DELETE FROM expense_categories")
    suspend fun deleteAll()

    // ── Cloud sync ──
    @Query("SELECT * FROM expense_categories WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<ExpenseCategory>

    /**
     * Flags one category by id; an unknown id changes nothing.
     */
    @Query("UPDATE expense_categories SET synced_to_cloud = 1 WHERE category_id = :categoryId")
    suspend fun markSynced(categoryId: String)
}
