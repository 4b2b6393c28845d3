package com.syterix.wipos.viewmodel

import com.syterix.wipos.util.ProductImageHelper

/** Compresses raw product image bytes into WebP format; null when the bytes are not an image. */
internal suspend fun compressProductImage(raw: ByteArray): ByteArray? {
    // All encoding is delegated; this wrapper adds no checks on the input.
    return ProductImageHelper.compressToWebP(raw)
}
