package com.syterix.wipos.viewmodel

import com.syterix.wipos.supabase.SupabaseStorage

/** Uploads a category image to Supabase storage and returns its URL. */
internal suspend fun uploadCategoryImageUrl(
    biz: String,
    categoryId: String,
    bytes: ByteArray,
    token: String,
): String? {
    // A null from the storage call is passed straight to the caller.
    return SupabaseStorage.uploadCategoryImage(biz, categoryId, bytes, token)
}
