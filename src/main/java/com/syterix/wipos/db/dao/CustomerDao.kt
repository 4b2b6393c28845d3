/*
 * Reads and writes customers through Room, keyed by phone. It provides name-ordered reads, a live
 * list, lookup and delete by phone, and a substring search on name or phone. Upserts and a
 * getUnsynced/markSynced pair drive cloud sync.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.Customer
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomerDao {

    /**
     * Emits again each time customers changes.
     */
    @Query("SELECT * FROM customers ORDER BY name")
    fun observeAll(): Flow<List<Customer>>

    @Query("SELECT * FROM customers ORDER BY name")
    suspend fun getAll(): List<Customer>

    /**
     * Returns null when no customer has this phone.
     */
    @Query("SELECT * FROM customers WHERE phone = :phone LIMIT 1")
    suspend fun getByPhone(phone: String): Customer?

    @Query("SELECT * FROM customers WHERE name LIKE '%' || :query || '%' OR phone LIKE '%' || :query || '%' ORDER BY name")
    suspend fun search(query: String): List<Customer>

    /**
     * REPLACE rewrites the whole row for a conflicting key, including synced_to_cloud.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(customer: Customer)

    /**
     * Each customer whose key clashes replaces the stored row whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(customers: List<Customer>)

    @Query("DELETE FROM customers")
    suspend fun deleteAll()

    /**
     * Uses phone as its key, the same one getByPhone and markSynced use.
     */
    @Query("DELETE FROM customers WHERE phone = :phone")
    suspend fun deleteByPhone(phone: String)

    @Query("SELECT * FROM customers WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<Customer>

    /**
     * Only flips the flag; the customer stays in getUnsynced until this runs for its phone.
     */
    @Query("UPDATE customers SET synced_to_cloud = 1 WHERE phone = :phone")
    suspend fun markSynced(phone: String)
}
