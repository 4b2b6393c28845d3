/*
 * Reads customer_tags rows for the signed-in business and builds CustomerTag entities flagged
 * syncedToCloud = 1. It returns an empty list when credentials are missing or the mapping fails.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetch customer tags for the signed-in business. */
suspend fun SupabaseSync.fetchCloudCustomerTags(): List<CustomerTag> = withContext(Dispatchers.IO) {
    val creds = creds() ?: return@withContext emptyList()
    val (token, biz) = creds
    val (rows) = fetchAllRows(
        table = "customer_tags",
        query = "business_id=eq.$biz&select=*",
        token = token,
    )

    try {
        // Color is never null: a JSON null or absent color becomes the empty string, so
        // {"tag_id":"t1","name":"VIP","color":null} maps to color "".
        rows.map { row ->
            CustomerTag(
                tagId = row.getString("tag_id"),
                name = row.getString("name"),
                color = if (row.isNull("color")) "" else row.optString("color", ""),
                updatedAt = row.optLong("updated_at", System.currentTimeMillis()),
                syncedToCloud = 1,
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudCustomerTags mapping failed: ${e.message}")
        emptyList()
    }
}
