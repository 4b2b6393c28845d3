/*
 * Deletes the cloud category row whose category_id matches, limited to the current business, on
 * the IO dispatcher.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes a business-scoped category mirror by id.
suspend fun deleteCategory(categoryId: String): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = SupabaseSync.creds() ?: return@withContext false
    try {
        val encId = URLEncoder.encode(categoryId, "UTF-8")
        SupabaseSync.deleteWhere("categories", "business_id=eq.$biz&category_id=eq.$encId", token)
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "deleteCategory failed: ${e.message}")
        false
    }
}
