/*
 * Downloads the business's modifiers and wraps each Modifier entity in a CloudModifier together
 * with its cloud group_id; no credentials means an empty list.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.util.AppLogger

internal suspend fun fetchCloudModifiers(): List<SupabaseSync.CloudModifier> {
    val (token, biz) = SupabaseSync.creds() ?: return emptyList()
    val (rows, _) = SupabaseSync.fetchAllRows("modifiers", "business_id=eq.$biz&select=*", token)
    return try {
        // Missing price_add or is_active fall back to 0.0 and true; a missing name, id or group_id
        // aborts the whole mapping.
        rows.map { o -> SupabaseSync.CloudModifier(Modifier(0L, 0L, o.getString("name"), o.optDouble("price_add", 0.0), o.optBoolean("is_active", true), o.getString("id"), 1), o.getString("group_id")) }
    } catch(e: Exception) { AppLogger.w("SupabaseSync", "fetchCloudModifiers mapping failed: ${e.message}"); emptyList() }
}
