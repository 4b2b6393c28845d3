package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.syterix.wipos.db.entities.ProductVariant
import kotlinx.coroutines.flow.Flow

/**
 * Variants hang off their product through parent_barcode. barcode is the variant's own code, which
 * updateBarcode matches and rewrites on every row that has it.
 */
@Dao
interface ProductVariantDao {

    /**
     * Returns an empty list for a product without variants, sorted by name for display.
     */
    @Query("SELECT * FROM product_variants WHERE parent_barcode = :barcode ORDER BY variant_name ASC")
    suspend fun getByProduct(barcode: String): List<ProductVariant>

    @Query("SELECT * FROM product_variants ORDER BY parent_barcode ASC, variant_name ASC")
    fun observeAll(): Flow<List<ProductVariant>>

    /** Backup / export — every variant across every parent, stable order. */
    @Query("SELECT * FROM product_variants ORDER BY variant_code ASC")
    suspend fun getAll(): List<ProductVariant>

    /** Restore — bulk insert preserving original variantCode / isActive. REPLACE strategy. */
    @androidx.room.Insert(onConflict = androidx.room.OnConflictStrategy.REPLACE)
    suspend fun insertAll(variants: List<ProductVariant>)

    /** Deletes every variant row. */
    @Query("DELETE FROM product_variants")
    suspend fun deleteAll()

    /**
     * Repoints an existing variant's barcode in place, preserving variant_code.
     * No-op if [oldBarcode] isn't found.
     */
    @Query("UPDATE product_variants SET barcode = :newBarcode WHERE barcode = :oldBarcode")
    suspend fun updateBarcode(oldBarcode: String, newBarcode: String)

    /** Deletes all variants for a product. */
    @Query("DELETE FROM product_variants WHERE parent_barcode = :barcode")
    suspend fun deleteByProduct(barcode: String)
}
