/*
 * Reads and writes customer tags and customer_tag_map, where each link ties a customer phone to a
 * tag id. Tags and links carry separate synced_to_cloud flags. getUnsyncedTags and
 * getUnsyncedLinks list the unsynced rows, and markTagSynced and markLinkSynced clear them.
 * tagIdsForCustomer and linkCount answer whether a customer holds a tag.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.CustomerTagMap
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomerTagDao {

    /**
     * Tags come by name. getAllTags uses the same order.
     */
    @Query("SELECT * FROM customer_tags ORDER BY name")
    fun observeTags(): Flow<List<CustomerTag>>

    /**
     * Gives the same name order as observeTags.
     */
    @Query("SELECT * FROM customer_tags ORDER BY name")
    suspend fun getAllTags(): List<CustomerTag>

    /**
     * Replaces a tag whose key clashes, including its synced_to_cloud.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTag(tag: CustomerTag)

    /**
     * Removes only the tag row; this statement issues no delete on customer_tag_map.
     */
    @Query("DELETE FROM customer_tags WHERE tag_id = :tagId")
    suspend fun deleteTagById(tagId: String)

    /**
     * Each listed tag replaces any stored row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTags(tags: List<CustomerTag>)

    /**
     * Covers tags only; links are listed by getUnsyncedLinks.
     */
    @Query("SELECT * FROM customer_tags WHERE synced_to_cloud = 0")
    suspend fun getUnsyncedTags(): List<CustomerTag>

    /** Live assigned-tag links for one customer. */
    @Query("SELECT * FROM customer_tag_map WHERE phone = :phone")
    fun observeLinksForCustomer(phone: String): Flow<List<CustomerTagMap>>

    /**
     * A link is a customer phone plus a tag id. REPLACE on a conflicting link overwrites it,
     * including synced_to_cloud.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLink(link: CustomerTagMap)

    /**
     * The link row is gone afterwards, so getUnsyncedLinks cannot list the removal.
     */
    @Query("DELETE FROM customer_tag_map WHERE phone = :phone AND tag_id = :tagId")
    suspend fun unlink(phone: String, tagId: String)

    /** The set of tag ids assigned to a customer. */
    @Query("SELECT tag_id FROM customer_tag_map WHERE phone = :phone")
    suspend fun tagIdsForCustomer(phone: String): List<String>

    /**
     * Each clashing link is overwritten whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLinks(links: List<CustomerTagMap>)

    /**
     * Matches the tag by primary key; a tag with no stored row changes nothing.
     */
    @Update
    suspend fun updateTag(tag: CustomerTag)

    /**
     * Links are listed separately from tags and flagged by markLinkSynced.
     */
    @Query("SELECT * FROM customer_tag_map WHERE synced_to_cloud = 0")
    suspend fun getUnsyncedLinks(): List<CustomerTagMap>

    /**
     * Leaves link rows with this tag_id untouched.
     */
    @Query("UPDATE customer_tags SET synced_to_cloud = 1 WHERE tag_id = :tagId")
    suspend fun markTagSynced(tagId: String)

    /**
     * Returns 0 when the customer lacks the tag; anything above 0 means the link exists.
     */
    @Query("SELECT COUNT(*) FROM customer_tag_map WHERE phone = :phone AND tag_id = :tagId")
    suspend fun linkCount(phone: String, tagId: String): Int

    /**
     * Flags only the link matching both phone and tagId.
     */
    @Query("UPDATE customer_tag_map SET synced_to_cloud = 1 WHERE phone = :phone AND tag_id = :tagId")
    suspend fun markLinkSynced(phone: String, tagId: String)

    /**
     * Leaves customer_tag_map alone; call deleteAllLinks to clear links too.
     */
    @Query("DELETE FROM customer_tags")
    suspend fun deleteAllTags()

    /**
     * Removes every link; tags remain.
     */
    @Query("DELETE FROM customer_tag_map")
    suspend fun deleteAllLinks()
}
