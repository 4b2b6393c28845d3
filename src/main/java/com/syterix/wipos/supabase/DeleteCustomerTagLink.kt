/*
 * Removes a single customer-to-tag link in the cloud, identified by phone number and tag id for
 * the current business.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Removes one customer↔tag map link.
suspend fun deleteCustomerTagLink(phone: String, tagId: String): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = SupabaseSync.creds() ?: return@withContext false
    try {
        // The filter combines business, phone and tag conditions, and the phone and tag id are
        // each URL-encoded first.
        SupabaseSync.deleteWhere("customer_tag_map",
            "business_id=eq.$biz&phone=eq.${URLEncoder.encode(phone, "UTF-8")}" +
                "&tag_id=eq.${URLEncoder.encode(tagId, "UTF-8")}", token)
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "deleteCustomerTagLink failed: ${e.message}")
        false
    }
}
