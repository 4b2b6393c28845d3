/*
 * Loads the business's links between products and modifier groups from the product_modifier_groups
 * table, turning each row into a CloudProductModifierLink holding its barcode and group id. It
 * returns an empty list when creds() gives null or when any row lacks either field.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SupabaseSync.fetchCloudProductModifierLinks(): List<SupabaseSync.CloudProductModifierLink> = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext emptyList()
    val (pmgRows, _) = fetchAllRows("product_modifier_groups", "business_id=eq.$biz&select=barcode,group_id", token)
    try {
        pmgRows.map { o ->
            SupabaseSync.CloudProductModifierLink(
                barcode = o.getString("barcode"),
                groupCloudId = o.getString("group_id")
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudProductModifierLinks mapping failed: ${e.message}")
        emptyList()
    }
}
