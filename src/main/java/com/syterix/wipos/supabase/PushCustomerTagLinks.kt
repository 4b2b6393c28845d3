/*
 * Upserts customer-tag links keyed by business_id, phone and tag_id. The JSON array is built
 * inline here instead of by a separate builder.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.CustomerTagMap
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushCustomerTagLinks(links: List<CustomerTagMap>): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        if (links.isNotEmpty()) {
            // Each link becomes one object and updatedAt is written unquoted as a number. For
            // example, two links produce "[{…},{…}]".
            val dataJson = "[" + links.joinToString(",") { l ->
                """{"business_id": ${s(bizId)}, "phone": ${s(l.phone)}, "tag_id": ${s(l.tagId)},
                        "updated_at": ${l.updatedAt}}"""
            } + "]"
            upsert("customer_tag_map?on_conflict=business_id,phone,tag_id", token, dataJson)
        }
        // An empty links list reaches this point without any request and reports success.
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushCustomerTagLinks failed: ${e.message}"); false
    }
}
