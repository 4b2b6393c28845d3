package com.syterix.wipos.viewmodel

import com.syterix.wipos.util.ProductImageHelper

/** Re-encodes raw category image bytes as WebP. */
internal suspend fun compressCategoryBytes(raw: ByteArray): ByteArray =
    ProductImageHelper.compressToWebP(raw)
