package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.syterix.wipos.db.entities.Product
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {

    // ═════════════════════════════════════════════════════════════════
    // Reactive (Flow-based) queries — for UI
    // ═════════════════════════════════════════════════════════════════

    @Query("SELECT * FROM products WHERE is_active = 1 ORDER BY category ASC, product_name ASC")
    fun observeAllActiveProducts(): Flow<List<Product>>

    /**
     * Substring match over name, barcode and category. SQLite LIKE ignores ASCII case, and any %
     * or _ the user types acts as a wildcard. An empty query matches every active product.
     */
    @Query("""
        SELECT * FROM products 
        WHERE is_active = 1 
          AND (product_name LIKE '%' || :query || '%' 
               OR barcode LIKE '%' || :query || '%' 
               OR category LIKE '%' || :query || '%')
        ORDER BY product_name ASC
    """)
    fun searchProducts(query: String): Flow<List<Product>>

    /**
     * Only backorder-enabled products are listed. A count equal to low_stock_alert already counts
     * as low, e.g. 5 in stock with alert 5. getReorderList repeats this filter, so change both
     * together.
     */
    @Query("""
        SELECT * FROM products 
        WHERE is_active = 1 
          AND backorder_enabled = 1 
          AND stock_balance <= low_stock_alert
        ORDER BY stock_balance ASC
    """)
    fun observeLowStockProducts(): Flow<List<Product>>

    // ═════════════════════════════════════════════════════════════════
    // Suspending queries — for POS lookups & checkout
    // ═════════════════════════════════════════════════════════════════

    @Query("SELECT * FROM products WHERE barcode = :barcode LIMIT 1")
    suspend fun getProductByBarcode(barcode: String): Product?

    @Query("SELECT * FROM products WHERE barcode = :itemCode AND use_scale_barcode = 1 AND is_active = 1 LIMIT 1")
    suspend fun getScaleProductByItemCode(itemCode: String): Product?

    @Query("SELECT * FROM products")
    suspend fun getAllProducts(): List<Product>

    /**
     * Skips deactivated products; getAllProducts and getAllProductsForExport return them too.
     */
    @Query("SELECT * FROM products WHERE is_active = 1")
    suspend fun getAllActiveProducts(): List<Product>

    /**
     * Returns the same rows as getAllProducts, inactive ones included, so an export keeps
     * soft-deleted products.
     */
    @Query("SELECT * FROM products")
    suspend fun getAllProductsForExport(): List<Product>

    @Query("""
        SELECT * FROM products 
        WHERE is_active = 1 
          AND backorder_enabled = 1 
          AND stock_balance <= low_stock_alert
        ORDER BY stock_balance ASC
    """)
    suspend fun getReorderList(): List<Product>

    // ═════════════════════════════════════════════════════════════════
    // Writes
    // ═════════════════════════════════════════════════════════════════

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertProduct(product: Product)

    /**
     * Bulk-import-safe insert. Silently SKIPS rows whose primary key (barcode)
     * already exists. Returns a parallel list of row IDs ( -1 = skipped because
     * the barcode was a duplicate).
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrIgnoreProducts(products: List<Product>): List<Long>

    /**
     * REPLACE deletes the conflicting row and inserts the new one, so stock_balance comes from the
     * passed object instead of being kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertProduct(product: Product)

    /**
     * Updates product master fields by barcode.
     */
    suspend fun updateProduct(product: Product) {
        // Goes through updateProductFields instead of @Update so stock_balance is left untouched;
        // stock changes only through incrementStock and decrementStock. The barcode selects the
        // row and cannot be changed here.
        updateProductFields(
            barcode = product.barcode,
            productName = product.productName,
            itemCost = product.itemCost,
            sellingPrice = product.sellingPrice,
            unit = product.unit,
            category = product.category,
            description = product.description,
            backorderEnabled = product.backorderEnabled,
            lowStockAlert = product.lowStockAlert,
            sellByWeight = product.sellByWeight,
            hasVariant = product.hasVariant,
            imageUrl = product.imageUrl,
            useScaleBarcode = product.useScaleBarcode,
            hasAdditionalPrice = product.hasAdditionalPrice,
            additionalPriceType = product.additionalPriceType,
            additionalPriceValue = product.additionalPriceValue,
            additionalPriceDesc = product.additionalPriceDesc,
            isActive = product.isActive,
            updatedAt = product.updatedAt,
        )
    }

    /**
     * The new updated_at marks the product for re-sync. If no row has this barcode, nothing is
     * written and no error is raised.
     */
    @Query("""
        UPDATE products SET
            product_name = :productName,
            item_cost = :itemCost,
            selling_price = :sellingPrice,
            unit = :unit,
            category = :category,
            description = :description,
            backorder_enabled = :backorderEnabled,
            low_stock_alert = :lowStockAlert,
            sell_by_weight = :sellByWeight,
            has_variant = :hasVariant,
            image_url = :imageUrl,
            use_scale_barcode = :useScaleBarcode,
            has_additional_price = :hasAdditionalPrice,
            additional_price_type = :additionalPriceType,
            additional_price_value = :additionalPriceValue,
            additional_price_desc = :additionalPriceDesc,
            is_active = :isActive,
            updated_at = :updatedAt
        WHERE barcode = :barcode
    """)
    suspend fun updateProductFields(
        barcode: String,
        productName: String,
        itemCost: Double,
        sellingPrice: Double,
        unit: String,
        category: String,
        description: String,
        backorderEnabled: Boolean,
        lowStockAlert: Int,
        sellByWeight: Boolean,
        hasVariant: Boolean,
        imageUrl: String?,
        useScaleBarcode: Boolean,
        hasAdditionalPrice: Boolean,
        additionalPriceType: String,
        additionalPriceValue: Double,
        additionalPriceDesc: String,
        isActive: Boolean,
        updatedAt: Long,
    )

    /**
     * Writes every column from each entity, including stock_balance as passed. Rows
     * whose barcode is not in the table are skipped.
     */
    @Update
    suspend fun updateProducts(products: List<Product>)

    /**
     * Moves all products in [oldName] to [newName].
     */
    @Query("""
        UPDATE products SET
            category = :newName,
            updated_at = :now
        WHERE category = :oldName
    """)
    /**
     * Products already in newName simply merge with the moved ones. The default timestamp is taken
     * when the call is made.
     */
    suspend fun renameCategory(oldName: String, newName: String, now: Long = System.currentTimeMillis())

    /**
     * Relative update, so two quick sales of the same item both count. Nothing stops stock_balance
     * going below zero: 2.0 in stock minus 2.5 sold leaves -0.5.
     */
    @Query("""
        UPDATE products SET 
            stock_balance = stock_balance - :qty,
            updated_at = :now
        WHERE barcode = :barcode
    """)
    suspend fun decrementStock(barcode: String, qty: Double, now: Long = System.currentTimeMillis())

    @Query("""
        UPDATE products SET 
            stock_balance = stock_balance + :qty,
            updated_at = :now
        WHERE barcode = :barcode
    """)
    suspend fun incrementStock(barcode: String, qty: Double, now: Long = System.currentTimeMillis())

    /**
     * Strictly greater than, so a product whose updated_at equals since is not returned; pass the
     * last value already handled.
     */
    @Query("SELECT * FROM products WHERE updated_at > :since")
    suspend fun getProductsChangedSince(since: Long): List<Product>

    /**
     * Soft delete: the row stays, so report joins on barcode still find its unit and category,
     * while it drops out of every is_active = 1 query.
     */
    @Query("""
        UPDATE products SET 
            is_active = 0, 
            updated_at = :now
        WHERE barcode = :barcode
    """)
    suspend fun deactivateProduct(barcode: String, now: Long = System.currentTimeMillis())

    /**
     * Hard delete — actually removes the row.
     */
    @Delete
    suspend fun hardDeleteProduct(product: Product)

    @Query("SELECT COUNT(*) FROM products WHERE is_active = 1")
    suspend fun countActiveProducts(): Int

    /**
     * Delete every product row.
     */
    @Query("DELETE FROM products")
    suspend fun deleteAll()
}
