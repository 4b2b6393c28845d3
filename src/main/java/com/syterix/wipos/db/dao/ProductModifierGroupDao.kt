package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.ProductModifierGroup
import kotlinx.coroutines.flow.Flow

/**
 * Link table between a product barcode and a modifier group id held in group_id.
 */
@Dao
interface ProductModifierGroupDao {

    @Query("SELECT * FROM product_modifier_groups")
    fun observeAll(): Flow<List<ProductModifierGroup>>

    /** All modifier-group ids attached to the given product. */
    @Query("SELECT group_id FROM product_modifier_groups WHERE product_barcode = :barcode")
    fun observeGroupIdsForProduct(barcode: String): Flow<List<Long>>

    /**
     * Rows come back in no particular order.
     */
    @Query("SELECT * FROM product_modifier_groups WHERE product_barcode = :barcode")
    suspend fun getLinksForProduct(barcode: String): List<ProductModifierGroup>

    @Query("SELECT * FROM product_modifier_groups")
    suspend fun getAll(): List<ProductModifierGroup>

    /** Set of all barcodes that have at least one modifier group attached. */
    @Query("SELECT DISTINCT product_barcode FROM product_modifier_groups")
    suspend fun getAllLinkedBarcodes(): List<String>

    /**
     * REPLACE lets the same link be saved again without an error when it clashes with an existing
     * key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun link(link: ProductModifierGroup)

    @Delete
    suspend fun unlink(link: ProductModifierGroup)

    /**
     * Removes one pair without loading the entity first. Does nothing if the pair does not exist.
     */
    @Query("DELETE FROM product_modifier_groups WHERE product_barcode = :barcode AND group_id = :groupId")
    suspend fun unlinkByIds(barcode: String, groupId: Long)

    /** Removes every link for [barcode]. */
    @Query("DELETE FROM product_modifier_groups WHERE product_barcode = :barcode")
    suspend fun unlinkAllForProduct(barcode: String)

    /** Removes every link to [groupId]. */
    @Query("DELETE FROM product_modifier_groups WHERE group_id = :groupId")
    suspend fun unlinkAllForGroup(groupId: Long)
}
