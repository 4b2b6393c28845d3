/*
 * Reads and writes discount_rules through Room. It offers live and one-shot reads, edits by
 * rule_id, bulk replace and the sync flag pair. DiscountRuleEngine.evaluate filters on isActive
 * and appliesTo == "BILL" itself and re-sorts by lowercase name. It therefore gives the same
 * result whether handed getAll or getAllActive.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.DiscountRule
import kotlinx.coroutines.flow.Flow

@Dao
interface DiscountRuleDao {

    /**
     * Emits again each time discount_rules changes.
     */
    @Query("SELECT * FROM discount_rules ORDER BY name ASC")
    fun observeAll(): Flow<List<DiscountRule>>

    /**
     * Has no ORDER BY, so the row order is not fixed.
     */
    @Query("SELECT * FROM discount_rules")
    suspend fun getAll(): List<DiscountRule>

    /**
     * Sorts by name as stored, while evaluate re-sorts case-insensitively.
     */
    @Query("SELECT * FROM discount_rules WHERE is_active = 1 ORDER BY name ASC")
    suspend fun getAllActive(): List<DiscountRule>

    /**
     * Returns null when ruleId is unknown.
     */
    @Query("SELECT * FROM discount_rules WHERE rule_id = :ruleId LIMIT 1")
    suspend fun getById(ruleId: String): DiscountRule?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(rule: DiscountRule)

    /**
     * Matches by primary key; a rule with no stored row changes nothing, unlike upsert.
     */
    @Update
    suspend fun update(rule: DiscountRule)

    /**
     * Each listed rule replaces any stored row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rules: List<DiscountRule>)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM discount_rules WHERE rule_id = :ruleId")
    suspend fun deleteById(ruleId: String)

    /**
     * Clears every rule, active or not.
     */
    @Query("DELETE FROM discount_rules")
    suspend fun deleteAll()

    // ── Cloud sync ──
    @Query("SELECT * FROM discount_rules WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<DiscountRule>

    /**
     * This sets only synced_to_cloud. The rule remains in getUnsynced until it is called.
     */
    @Query("UPDATE discount_rules SET synced_to_cloud = 1 WHERE rule_id = :ruleId")
    suspend fun markSynced(ruleId: String)
}
