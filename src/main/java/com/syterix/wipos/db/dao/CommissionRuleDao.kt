package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.CommissionRule
import kotlinx.coroutines.flow.Flow

@Dao
interface CommissionRuleDao {

    /**
     * Active rules are listed first. getAll sorts by employee_id alone (rules have no name).
     */
    @Query("SELECT * FROM commission_rules ORDER BY is_active DESC, employee_id")
    fun observeAll(): Flow<List<CommissionRule>>

    @Query("SELECT * FROM commission_rules ORDER BY employee_id")
    suspend fun getAll(): List<CommissionRule>

    /**
     * This includes both targeted and all-staff rules for every employee.
     */
    @Query("SELECT * FROM commission_rules WHERE is_active = 1")
    suspend fun getAllActive(): List<CommissionRule>

    /** A rule applies if it targets this employee directly OR is "All staff" (employee_id IS NULL). */
    @Query("SELECT * FROM commission_rules WHERE is_active = 1 AND (employee_id = :employeeId OR employee_id IS NULL)")
    suspend fun getActiveForEmployee(employeeId: String): List<CommissionRule>

    /**
     * upsert inserts or replaces. update below changes only a row whose primary key already exists
     * and inserts nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(rule: CommissionRule)

    @Update
    suspend fun update(rule: CommissionRule)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rules: List<CommissionRule>)

    @Query("DELETE FROM commission_rules WHERE rule_id = :ruleId")
    suspend fun deleteById(ruleId: String)

    @Query("DELETE FROM commission_rules")
    suspend fun deleteAll()

    // ── Cloud sync ──
    @Query("SELECT * FROM commission_rules WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<CommissionRule>

    /**
     * This sets only synced_to_cloud. The rule stays in getUnsynced until it is called.
     */
    @Query("UPDATE commission_rules SET synced_to_cloud = 1 WHERE rule_id = :ruleId")
    suspend fun markSynced(ruleId: String)
}
