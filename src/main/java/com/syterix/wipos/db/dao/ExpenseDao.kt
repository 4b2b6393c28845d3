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
    @Query("SELECT * FROM expenses ORDER BY spent_at DESC")
    fun observeAll(): Flow<List<Expense>>

    @Query("SELECT * FROM expenses WHERE id = :id")
    suspend fun getById(id: String): Expense?

    @Query("SELECT * FROM expenses WHERE frequency = 'MONTHLY' AND is_active = 1")
    suspend fun getMonthlyTemplates(): List<Expense>

    /**
     * spent_at is in milliseconds, so it is divided by 1000 for unixepoch and shifted to device
     * local time. fromDay and toDay must be 'YYYY-MM-DD' strings, and both ends are inclusive.
     */
    @Query("SELECT * FROM expenses WHERE frequency = 'ONCE' AND DATE(spent_at/1000, 'unixepoch', 'localtime') BETWEEN :fromDay AND :toDay")
    suspend fun getOnceInRange(fromDay: String, toDay: String): List<Expense>

    /**
     * REPLACE overwrites the whole row for a conflicting id, including _synced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(expense: Expense)

    @Query("DELETE FROM expenses WHERE id = :expenseId")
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
    @Query("SELECT * FROM expenses WHERE _synced = 0")
    suspend fun getUnsynced(): List<Expense>

    /**
     * This sets only _synced. The expense stays in getUnsynced until it is called.
     */
    @Query("UPDATE expenses SET _synced = 1 WHERE id = :expenseId")
    suspend fun markSynced(expenseId: String)
}
