package com.syterix.wipos.viewmodel

import com.syterix.wipos.supabase.SupabaseStorage
import java.io.File

/**
 * Download one category image from Supabase Storage to [localFile].
 * Returns true on success.
 */
internal fun pullCategoryImage(url: String, localFile: File): Boolean =
    SupabaseStorage.downloadCategoryImage(url, localFile)
