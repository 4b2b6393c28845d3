package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.Expense
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao {

    /**
     * The newest expense comes first.
     */
    @Query("SELECT * FROM expenses ORDER BY incurred_on DESC")
    fun observeAll(): Flow<List<Expense>>

    @Query("SELECT * FROM expenses WHERE expense_id = :id")
    suspend fun getById(id: String): Expense?

    @Query("SELECT * FROM expenses WHERE recurrence = 'MONTHLY'")
    suspend fun getMonthlyTemplates(): List<Expense>

    /**
     * incurred_on is a 'YYYY-MM-DD' string, so it compares directly. fromDay and toDay must be
     * 'YYYY-MM-DD' strings, and both ends are inclusive.
     */
    @Query("SELECT * FROM expenses WHERE recurrence = 'ONCE' AND incurred_on BETWEEN :fromDay AND :toDay")
    suspend fun getOnceInRange(fromDay: String, toDay: String): List<Expense>

    /**
     * REPLACE overwrites the whole row for a conflicting id, including synced_to_cloud.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(expense: Expense)

    @Query("DELETE FROM expenses WHERE expense_id = :expenseId")
    suspend fun deleteById(expenseId: String)

    @Update
    suspend fun update(expense: Expense)

    @Query("SELECT * FROM expenses")
    suspend fun getAll(): List<Expense>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(expenses: List<Expense>)

    @Query("DELETE FROM expenses")
    suspend fun deleteAll()

    // ── Cloud sync ──
    @Query("SELECT * FROM expenses WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<Expense>

    /**
     * This sets only synced_to_cloud. The expense stays in getUnsynced until it is called.
     */
    @Query("UPDATE expenses SET synced_to_cloud = 1 WHERE expense_id = :expenseId")
    suspend fun markSynced(expenseId: String)
}
