/*
 * Forwards a product image download to SupabaseStorage and returns its success flag.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.supabase.SupabaseStorage
import java.io.File

internal suspend fun fetchProductImage(url: String, localFile: File): Boolean =
    SupabaseStorage.downloadProductImage(url, localFile)
