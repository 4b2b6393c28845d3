package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Product

/**
 * Applies the Cloud products unless the device's copy is strictly newer;
 * returns the local products that are newer than their Cloud copies.
 */
internal suspend fun WiPosRepository.upsertProductsIfNewerImpl(products: List<Product>): List<Product> {
    val toApply = mutableListOf<Product>()
    val localNewer = mutableListOf<Product>()
    for (cloud in products) {
        val local = productDao.getProductByBarcode(cloud.barcode)
        // Equal timestamps let the cloud copy win.
        if (local != null && local.updatedAt > cloud.updatedAt) localNewer += local
        else toApply += cloud
    }
    // Nothing to write, but the newer local rows are still returned.
    if (toApply.isEmpty()) return localNewer

    // Insert first; where the row already exists (IGNORE returned -1), update it in place.
    val insertResult = productDao.insertOrIgnoreProducts(toApply)
    // Insert results follow toApply's order, so index i maps each -1 back to its product.
    val updates = toApply.filterIndexed { i, _ -> insertResult[i] == -1L }
    if (updates.isNotEmpty()) productDao.updateProducts(updates)
    return localNewer
}
