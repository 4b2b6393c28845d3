/*
 * Reads and writes employees through Room, keyed by employee_id. It provides a live list with
 * active staff first, name-ordered and active-only reads, edits by id and bulk replace. A
 * getUnsynced/markSynced pair serves cloud sync.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.Employee
import kotlinx.coroutines.flow.Flow

@Dao
interface EmployeeDao {

    /**
     * is_active DESC puts 1 before 0, then sorts each part by name.
     */
    @Query("SELECT * FROM employees ORDER BY is_active DESC, name")
    fun observeAll(): Flow<List<Employee>>

    /**
     * Ignores is_active, unlike observeAll.
     */
    @Query("SELECT * FROM employees ORDER BY name")
    suspend fun getAll(): List<Employee>

    /**
     * Has no ORDER BY, so the order is not fixed.
     */
    @Query("SELECT * FROM employees WHERE is_active = 1")
    suspend fun getAllActive(): List<Employee>

    /**
     * Returns null when employeeId is unknown.
     */
    @Query("SELECT * FROM employees WHERE employee_id = :employeeId")
    suspend fun getById(employeeId: String): Employee?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(employee: Employee)

    /**
     * Matches by primary key; an employee with no stored row changes nothing.
     */
    @Update
    suspend fun update(employee: Employee)

    /**
     * Each listed employee replaces any stored row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(employees: List<Employee>)

    /**
     * Removes only the employee row; commission rules naming this employee_id are not touched
     * here.
     */
    @Query("DELETE FROM employees WHERE employee_id = :employeeId")
    suspend fun deleteById(employeeId: String)

    /**
     * Clears every employee, active or not.
     */
    @Query("DELETE FROM employees")
    suspend fun deleteAll()

    // ── Cloud sync ──
    @Query("SELECT * FROM employees WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<Employee>

    /**
     * This sets only synced_to_cloud. The employee stays in getUnsynced until it is called.
     */
    @Query("UPDATE employees SET synced_to_cloud = 1 WHERE employee_id = :employeeId")
    suspend fun markSynced(employeeId: String)
}
