/*
 * Pulls the business's categories rows on the IO dispatcher and converts them to Category entities
 * flagged syncedToCloud = 1. With no credentials it returns an empty list and makes no request.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetch categories for the signed-in business. */
suspend fun SupabaseSync.fetchCloudCategories(): List<Category> = withContext(Dispatchers.IO) {
    val creds = creds() ?: return@withContext emptyList()
    val (token, biz) = creds
    val (rows) = fetchAllRows(
        table = "categories",
        query = "business_id=eq.$biz&select=*",
        token = token,
    )

    try {
        // A JSON null image_url becomes null rather than text. Absent is_active, sort_order and
        // updated_at fall back to true, 0 and the current time.
        rows.map { row ->
            Category(
                categoryId = row.getString("category_id"),
                name = row.getString("name"),
                imageUrl = if (row.isNull("image_url")) null else row.optString("image_url"),
                isActive = row.optBoolean("is_active", true),
                sortOrder = row.optInt("sort_order", 0),
                updatedAt = row.optLong("updated_at", System.currentTimeMillis()),
                syncedToCloud = 1,
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudCategories mapping failed: ${e.message}")
        emptyList()
    }
}
