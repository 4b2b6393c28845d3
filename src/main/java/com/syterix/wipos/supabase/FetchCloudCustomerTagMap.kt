/*
 * Downloads customer_tag_map rows for the signed-in business and turns each into a CustomerTagMap
 * that links a phone to a tag id, flagged syncedToCloud = 1.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.CustomerTagMap
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetch customer-to-tag assignments for the signed-in business. */
suspend fun SupabaseSync.fetchCloudCustomerTagMap(): List<CustomerTagMap> = withContext(Dispatchers.IO) {
    val creds = creds() ?: return@withContext emptyList()
    val (token, biz) = creds
    val (rows) = fetchAllRows(
        table = "customer_tag_map",
        query = "business_id=eq.$biz&select=*",
        token = token,
    )

    try {
        // phone and tag_id are required, so if any row lacks one, the whole result is an empty
        // list. A row without updated_at gets the current time.
        rows.map { row ->
            CustomerTagMap(
                phone = row.getString("phone"),
                tagId = row.getString("tag_id"),
                updatedAt = row.optLong("updated_at", System.currentTimeMillis()),
                syncedToCloud = 1,
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudCustomerTagMap mapping failed: ${e.message}")
        emptyList()
    }
}
