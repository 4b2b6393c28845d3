package com.syterix.wipos.viewmodel

import com.syterix.wipos.supabase.SupabaseStorage

/** Uploads a product image to Supabase storage. */
internal suspend fun uploadProductImage(biz: String, barcode: String, bytes: ByteArray, token: String): String? {
    // A null result is passed straight through; callers must handle it.
    return SupabaseStorage.uploadProductImage(biz, barcode, bytes, token)
}
