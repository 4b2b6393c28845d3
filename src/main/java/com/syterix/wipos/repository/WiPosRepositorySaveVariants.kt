/*
 * Replaces all variants of one product: old rows are deleted, then the new ones inserted.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.ProductVariant

internal suspend fun WiPosRepository.saveVariantsImpl(productBarcode: String, variants: List<ProductVariant>) {
    productVariantDao.deleteByProduct(productBarcode)
    // An empty list just clears them.
    if (variants.isNotEmpty()) productVariantDao.insertAll(variants)
}
