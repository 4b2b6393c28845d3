package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.ProductDao
import com.syterix.wipos.db.dao.ProductVariantDao
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

// Suspend and flow functions that read, save, delete and adjust variants
// and products, running database work on the IO dispatcher.
class WiPosRepository(
    private val db: WiPosDatabase,
    val productDao: ProductDao,
    val productVariantDao: ProductVariantDao
) {

    /**
     * Room's withTransaction commits everything saveVariantsTransaction writes as one unit, or
     * rolls it all back if it throws, so readers never see a partial set of writes.
     */
    suspend fun saveVariants(barcode: String, variants: List<ProductVariant>): Unit = withContext(Dispatchers.IO) {
        db.withTransaction { saveVariantsTransaction(barcode, variants) }
    }

    /**
     * This is a single DAO call with no transaction, unlike saveVariants.
     */
    suspend fun deleteVariants(barcode: String): Unit = withContext(Dispatchers.IO) {
        productVariantDao.deleteByProduct(barcode)
    }

    suspend fun getVariantsByProduct(barcode: String): List<ProductVariant> =
        withContext(Dispatchers.IO) { productVariantDao.getByProduct(barcode) }

    /**
     * flowOn moves only the upstream query work onto IO. Collectors still receive each list on
     * their own dispatcher.
     */
    fun observeAllVariants(): Flow<List<ProductVariant>> =
        productVariantDao.observeAll().flowOn(Dispatchers.IO)

    // -------------------------------------------------------------------------
    // Reset
    // -------------------------------------------------------------------------

    suspend fun resetAll(): Unit = withContext(Dispatchers.IO) { db.resetAll() }

    /**
     * adjustStockOnIo takes delta before barcode, the reverse of this method's order. Keep the two
     * in step if either signature changes.
     */
    suspend fun adjustStock(barcode: String, delta: Double): Unit = withContext(Dispatchers.IO) {
        adjustStockOnIo(delta, barcode)
    }

    // -------------------------------------------------------------------------
    // Product - Inventory
    // -------------------------------------------------------------------------

    suspend fun getProductByBarcode(barcode: String): Product? =
        withContext(Dispatchers.IO) { productDao.getProductByBarcode(barcode) }

    suspend fun getScaleProductByItemCode(itemCode: String): Product? =
        withContext(Dispatchers.IO) { productDao.getScaleProductByItemCode(itemCode) }

    suspend fun getAllActiveProducts(): List<Product> =
        withContext(Dispatchers.IO) { productDao.getAllActiveProducts() }

    suspend fun countActiveProducts(): Int =
        withContext(Dispatchers.IO) { productDao.countActiveProducts() }

    suspend fun getAllProductsForExport(): List<Product> =
        withContext(Dispatchers.IO) { productDao.getAllProductsForExport() }

    suspend fun getProductsChangedSince(since: Long): List<Product> =
        withContext(Dispatchers.IO) { productDao.getProductsChangedSince(since) }

    fun observeAllActiveProducts(): Flow<List<Product>> =
        productDao.observeAllActiveProducts().flowOn(Dispatchers.IO)

    /**
     * The query string goes to the DAO unchanged, and any matching rules are applied there.
     */
    fun searchProducts(query: String): Flow<List<Product>> =
        productDao.searchProducts(query).flowOn(Dispatchers.IO)

    fun observeLowStockProducts(): Flow<List<Product>> =
        productDao.observeLowStockProducts().flowOn(Dispatchers.IO)

}
