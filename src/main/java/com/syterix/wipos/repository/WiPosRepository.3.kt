package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.ProductDao
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.CatalogSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Product and catalog operations; each one runs on the IO dispatcher.
class WiPosRepository(
    private val db: WiPosDatabase,
    val productDao: ProductDao
) {
    suspend fun updateProducts(products: List<Product>): Unit = withContext(Dispatchers.IO) {
        productDao.updateProducts(products)
    }

    suspend fun updateProduct(product: Product): Unit = withContext(Dispatchers.IO) {
        productDao.updateProduct(product)
    }

    suspend fun readCatalogSnapshot(
        posSettingsJson: String,
        barcodeSettingsJson: String
    ): CatalogSnapshot = withContext(Dispatchers.IO) {
        // Products are read inside a transaction. The two settings strings pass through unchanged.
        db.withTransaction {
            CatalogSnapshot(
                activeProducts = getAllActiveProducts(),
                posSettings = posSettingsJson,
                barcodeSettings = barcodeSettingsJson
            )
        }
    }

    suspend fun applyCatalogSnapshot(snapshot: CatalogSnapshot): Unit = withContext(Dispatchers.IO) {
        // The barcode lookup and every write share one transaction, so a failure part-way rolls
        // back the whole snapshot.
        db.withTransaction {
            val existingByBarcode = productDao.getExistingBarcodes(
                snapshot.activeProducts.map { it.barcode }
            ).toSet()

            // Items with an empty barcode are skipped: they can be neither matched nor inserted.
            snapshot.activeProducts.forEach { item ->
                if (item.barcode.isEmpty()) return@forEach

                // On both paths a blank catId is stored as null. An existing row takes the
                // snapshot's active flag, where 1 means active and any other value inactive.
                if (existingByBarcode.contains(item.barcode)) {
                    productDao.updateProductFieldsByBarcode(
                        barcode = item.barcode,
                        name = item.name,
                        catId = if (item.catId.isBlank()) null else item.catId,
                        price = item.price,
                        costPrice = item.costPrice,
                        costMode = item.costMode,
                        vatMode = item.vatMode,
                        vatValue = item.vatValue,
                        isActive = item.isActive == 1
                    )
                } else {
                    // New rows are always inserted active, whatever the snapshot's flag says.
                    productDao.insertProduct(
                        Product(
                            id = 0,
                            name = item.name,
                            catId = if (item.catId.isBlank()) null else item.catId,
                            barcode = item.barcode,
                            price = item.price,
                            costPrice = item.costPrice,
                            costMode = item.costMode,
                            vatMode = item.vatMode,
                            vatValue = item.vatValue,
                            isActive = 1
                        )
                    )
                }
            }
        }
    }

    /**
     * The read and the update are separate steps with no enclosing transaction.
     */
    suspend fun clearAllAdditionalPrices(): List<Product> = withContext(Dispatchers.IO) {
        // Only products that still carry some additional price data are reset.
        val changed = productDao.getAllActiveProducts()
            .filter { product ->
                product.hasAdditionalPrice ||
                    product.additionalPriceDesc.isNotBlank() ||
                    product.additionalPriceValue != 0.0
            }
            .map { product ->
                product.copy(
                    hasAdditionalPrice = false,
                    additionalPriceMode = "FLAT",
                    additionalPriceValue = 0.0,
                    additionalPriceDesc = ""
                )
            }
        // An empty result means nothing was written. Otherwise callers get back exactly the rows
        // that were reset.
        if (changed.isEmpty()) {
            emptyList()
        } else {
            productDao.updateProducts(changed)
            changed
        }
    }

    suspend fun deactivateProduct(barcode: String): Unit = withContext(Dispatchers.IO) {
        productDao.deactivateProduct(barcode)
    }

    suspend fun changeBarcodeProduct(
        oldBarcode: String,
        newProduct: Product
    ): Unit = withContext(Dispatchers.IO) {
        db.withTransaction {
            // Deactivation runs first, so when newProduct.barcode equals oldBarcode the lookup
            // finds that row and the update below turns it back on with the new fields.
            productDao.deactivateProduct(oldBarcode)
            val existing = productDao.getProductByBarcode(newProduct.barcode)
            if (existing == null) {
                productDao.insertProduct(newProduct.copy(isActive = 1))
            } else {
                // The existing row keeps its id, its barcode and every field not copied here.
                productDao.updateProductById(
                    existing.copy(
                        name = newProduct.name,
                        catId = newProduct.catId,
                        price = newProduct.price,
                        costPrice = newProduct.costPrice,
                        costMode = newProduct.costMode,
                        vatMode = newProduct.vatMode,
                        vatValue = newProduct.vatValue,
                        isActive = 1
                    )
                )
            }
        }
    }

    suspend fun hardDeleteProduct(product: Product): Unit = withContext(Dispatchers.IO) {
        productDao.hardDeleteProduct(product)
    }

    suspend fun renameCategory(oldName: String, newName: String): Unit = withContext(Dispatchers.IO) {
        productDao.renameCategory(oldName, newName)
    }
}
