/*
 * Sends customer tags to the Supabase customer_tags table as one batch upsert, running on the IO
 * dispatcher and reporting success as a Boolean.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushCustomerTags(tags: List<CustomerTag>): Boolean = withContext(Dispatchers.IO) {
    // Without credentials it returns false before any request and logs nothing.
    val (token, biz) = creds() ?: return@withContext false
    try {
        if (tags.isNotEmpty()) {
            val body = "[" + tags.joinToString(",") { t ->
                """{"business_id": ${s(biz)}, "tag_id": ${s(t.tagId)}, "name": ${s(t.name)},
                        "color": ${s(t.color)}, "updated_at": ${t.updatedAt}}"""
            } + "]"
            upsert("customer_tags?on_conflict=business_id,tag_id", token, body)
        }
        // An empty list makes no request but still counts as success.
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushCustomerTags failed: ${e.message}"); false }
}
