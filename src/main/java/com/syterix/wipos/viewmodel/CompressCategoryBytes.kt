package com.syterix.wipos.viewmodel

import com.syterix.wipos.util.ProductImageHelper

/** Re-encodes raw category image bytes as WebP; null when the bytes are not an image. */
internal suspend fun compressCategoryBytes(raw: ByteArray): ByteArray? =
    ProductImageHelper.compressToWebP(raw)
