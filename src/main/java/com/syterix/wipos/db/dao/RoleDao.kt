/*
 * Reads and writes roles, listing system roles first and then sorting by name. It tracks through
 * synced_to_cloud which roles still need cloud sync: getUnsynced finds pending rows and markSynced
 * clears them one role at a time.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.Role
import kotlinx.coroutines.flow.Flow

@Dao
interface RoleDao {

    @Query("SELECT * FROM roles ORDER BY is_system DESC, name ASC")
    suspend fun getAll(): List<Role>

    @Query("SELECT * FROM roles ORDER BY is_system DESC, name ASC")
    fun observeAll(): Flow<List<Role>>

    @Query("SELECT * FROM roles WHERE role_id = :roleId LIMIT 1")
    suspend fun getById(roleId: String): Role?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(role: Role)

    @Update
    suspend fun update(role: Role)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(roles: List<Role>)

    @Query("SELECT * FROM roles WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<Role>

    @Query("UPDATE roles SET synced_to_cloud = 1 WHERE role_id = :roleId")
    suspend fun markSynced(roleId: String)

    /**
     * A row with is_system = 1 is not deleted, and no error is raised.
     */
    @Query("DELETE FROM roles WHERE role_id = :roleId AND is_system = 0")
    suspend fun deleteById(roleId: String)

    @Query("DELETE FROM roles")
    suspend fun deleteAll()

    /**
     * Counts matching role_id rows in the employees table, so 0 means no employee holds the role.
     */
    @Query("SELECT COUNT(*) FROM employees WHERE role_id = :roleId")
    suspend fun countEmployeesForRole(roleId: String): Int
}
