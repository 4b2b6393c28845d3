package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.entities.Product

suspend fun WiPosRepository.changeBarcodeProduct(oldBarcode: String, newProduct: Product): Unit = db.withTransaction {
    // All the writes below commit together, or roll back together if one fails.
    // Mark old product as deleted (inactive)
    productDao.deactivateProduct(oldBarcode)

    // Insert new product (or update if exists)
    val existing = productDao.getProductByBarcode(newProduct.barcode)
    // If the new barcode equals the old one, this finds the just-deactivated row and updates it
    // instead.
    if (existing != null) {
        productDao.updateProduct(newProduct)
    } else {
        productDao.insertProduct(newProduct)
    }

    // Update variants linked to old barcode
    productVariantDao.updateBarcode(oldBarcode, newProduct.barcode)
}
