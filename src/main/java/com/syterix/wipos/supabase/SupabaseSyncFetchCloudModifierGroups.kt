/*
 * Downloads the business's modifier groups from the cloud and converts them to ModifierGroup
 * entities; missing credentials yield an empty list.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.util.AppLogger

internal suspend fun fetchCloudModifierGroups(): List<ModifierGroup> {
    val (token, biz) = SupabaseSync.creds() ?: return emptyList()
    val (rows, _) = SupabaseSync.fetchAllRows("modifier_groups", "business_id=eq.$biz&select=*", token)
    return try {
        // A row lacking name or id throws, and the catch then discards every group, not just that
        // row.
        rows.map { o -> ModifierGroup(0L, o.getString("name"), o.optBoolean("required", false), o.optInt("max_select", 1), o.getString("id"), 1) }
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "fetchCloudModifierGroups mapping failed: ${e.message}"); emptyList() }
}
