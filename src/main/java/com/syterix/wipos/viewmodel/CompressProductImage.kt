package com.syterix.wipos.viewmodel

import com.syterix.wipos.util.ProductImageHelper

/** Compresses raw product image bytes into WebP format. */
internal suspend fun compressProductImage(raw: ByteArray): ByteArray {
    // All encoding is delegated; this wrapper adds no checks on the input.
    return ProductImageHelper.compressToWebP(raw)
}
