/*
 * Upserts modifier groups to the remote modifier_groups table keyed on business and group id,
 * returning false on missing credentials or any exception.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.util.AppLogger

suspend fun pushModifierGroups(groups: List<ModifierGroup>): Boolean {
    val (token, biz) = SupabaseSync.creds() ?: return false
    return try {
        // An empty list sends nothing and is treated as a successful push.
        if (groups.isNotEmpty()) {
            SupabaseSync.upsert(
                "modifier_groups?on_conflict=business_id,id",
                token,
                SupabaseSync.buildModifierGroupsJson(biz, groups)
            )
        }
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushModifierGroups failed: ${e.message}"); false }
}
