/*
 * Room access to the links between product barcodes and additional-charge group ids, readable from
 * either side. Links are written with link or, in bulk, with linkAll, both using REPLACE. They are
 * removed by entity, by the barcode and group pair, for every link of one product or one group, or
 * all at once.
 */
package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import kotlinx.coroutines.flow.Flow

/**
 * Junction between products (by barcode) and additional-charge groups.
 * [unlinkAllForGroup] and [unlinkAllForProduct] remove every link on one side.
 */
@Dao
interface ProductAdditionalChargeGroupDao {

    /**
     * No ORDER BY, so the order of links is not fixed.
     */
    @Query("SELECT * FROM product_additional_charge_groups")
    fun observeAll(): Flow<List<ProductAdditionalChargeGroup>>

    /**
     * One-shot form of observeAll, also without a fixed order.
     */
    @Query("SELECT * FROM product_additional_charge_groups")
    suspend fun getAll(): List<ProductAdditionalChargeGroup>

    /**
     * Removes every link, for every product and every group.
     */
    @Query("DELETE FROM product_additional_charge_groups")
    suspend fun deleteAll()

    /**
     * With REPLACE, a link whose key already exists replaces the stored row rather than making the
     * insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun linkAll(links: List<ProductAdditionalChargeGroup>)

    /** Group IDs linked to [barcode]. */
    @Query("SELECT group_id FROM product_additional_charge_groups WHERE product_barcode = :barcode")
    fun observeGroupIdsForProduct(barcode: String): Flow<List<Long>>

    /**
     * Returns the full link rows for the barcode, or an empty list when it has none.
     */
    @Query("SELECT * FROM product_additional_charge_groups WHERE product_barcode = :barcode")
    suspend fun getLinksForProduct(barcode: String): List<ProductAdditionalChargeGroup>

    /**
     * Empty list when no product is linked to the group.
     */
    @Query("SELECT product_barcode FROM product_additional_charge_groups WHERE group_id = :groupId")
    suspend fun getBarcodesForGroup(groupId: Long): List<String>

    /**
     * DISTINCT lists each barcode once, so a product linked to groups 1 and 2 appears a single
     * time.
     */
    @Query("SELECT DISTINCT product_barcode FROM product_additional_charge_groups")
    suspend fun getAllLinkedBarcodes(): List<String>

    /**
     * Same REPLACE rule as linkAll, applied to a single link.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun link(link: ProductAdditionalChargeGroup)

    @Delete
    suspend fun unlink(link: ProductAdditionalChargeGroup)

    /**
     * Needs no entity object, only the two ids; if the pair is not linked, nothing is deleted.
     */
    @Query("DELETE FROM product_additional_charge_groups WHERE product_barcode = :barcode AND group_id = :groupId")
    suspend fun unlinkByIds(barcode: String, groupId: Long)

    /**
     * Removes every group link of this barcode; the groups themselves stay.
     */
    @Query("DELETE FROM product_additional_charge_groups WHERE product_barcode = :barcode")
    suspend fun unlinkAllForProduct(barcode: String)

    /**
     * Removes every product link to this group; the products themselves stay.
     */
    @Query("DELETE FROM product_additional_charge_groups WHERE group_id = :groupId")
    suspend fun unlinkAllForGroup(groupId: Long)
}
