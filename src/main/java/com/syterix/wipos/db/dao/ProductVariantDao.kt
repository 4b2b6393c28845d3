package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.syterix.wipos.db.entities.ProductVariant
import kotlinx.coroutines.flow.Flow

/**
 * Variants hang off their product through product_barcode, which updateBarcode matches and
 * rewrites on every row that has it.
 */
@Dao
interface ProductVariantDao {

    /**
     * Returns an empty list for a product without variants, sorted by name for display.
     */
    @Query("SELECT * FROM product_variants WHERE product_barcode = :barcode ORDER BY variant_name ASC")
    suspend fun getByProduct(barcode: String): List<ProductVariant>

    @Query("SELECT * FROM product_variants ORDER BY product_barcode ASC, variant_name ASC")
    fun observeAll(): Flow<List<ProductVariant>>

    /** Backup / export — every variant across every parent, stable order. */
    @Query("SELECT * FROM product_variants ORDER BY variant_id ASC")
    suspend fun getAll(): List<ProductVariant>

    /** Restore — bulk insert preserving original variantId. REPLACE strategy. */
    @androidx.room.Insert(onConflict = androidx.room.OnConflictStrategy.REPLACE)
    suspend fun insertAll(variants: List<ProductVariant>)

    /** Deletes every variant row. */
    @Query("DELETE FROM product_variants")
    suspend fun deleteAll()

    /**
     * Repoints a product's variants to its new barcode in place, preserving variant_id.
     * No-op if [oldBarcode] isn't found.
     */
    @Query("UPDATE product_variants SET product_barcode = :newBarcode WHERE product_barcode = :oldBarcode")
    suspend fun updateBarcode(oldBarcode: String, newBarcode: String)

    /** Deletes all variants for a product. */
    @Query("DELETE FROM product_variants WHERE product_barcode = :barcode")
    suspend fun deleteByProduct(barcode: String)
}
