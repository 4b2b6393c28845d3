/*
 * Deletes the cloud customer-tag row matching the tag id within the current business, and yields
 * true only when the delete call returns without throwing.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes a business-scoped customer-tag mirror by id.
suspend fun deleteCustomerTag(tagId: String): Boolean = withContext(Dispatchers.IO) {
    // Null credentials short-circuit to false.
    val (token, biz) = SupabaseSync.creds() ?: return@withContext false
    try {
        val enc = URLEncoder.encode(tagId, "UTF-8")
        SupabaseSync.deleteWhere("customer_tags", "business_id=eq.$biz&tag_id=eq.$enc", token)
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "deleteCustomerTag failed: ${e.message}")
        false
    }
}
