package com.syterix.wipos.viewmodel

import android.content.Context
import com.syterix.wipos.util.ProductImageHelper

/** Saves a product image file locally. */
internal suspend fun saveProductImageLocal(context: Context, barcode: String, bytes: ByteArray) {
    // Keyed by barcode, the same key deleteProductImage removes.
    ProductImageHelper.saveLocalImage(context, barcode, bytes)
}
