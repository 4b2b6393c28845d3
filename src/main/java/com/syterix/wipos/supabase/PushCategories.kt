/*
 * Upserts categories keyed by business_id and category_id on the IO dispatcher. It returns true
 * when the list is empty or the push succeeds, and false otherwise.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushCategories(categories: List<Category>): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // An empty list skips the request entirely.
        if (categories.isNotEmpty()) upsert("categories?on_conflict=business_id,category_id", token, buildCategoriesJson(bizId, categories))
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushCategories failed: ${e.message}"); false
    }
}
