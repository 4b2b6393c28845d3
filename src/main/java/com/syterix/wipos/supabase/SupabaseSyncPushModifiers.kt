/*
 * Pushes local modifiers to the remote modifiers table, pairing each modifier with the cloud id of
 * its group so the remote row can refer to that group.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.util.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Upsert modifiers. Modifiers whose group has no cloud id are skipped. */
suspend fun SupabaseSync.pushModifiers(
    modifiers: List<Modifier>,
    groupCloudIdOf: Map<Long, String> // local groupId -> group cloudId
): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // Only modifiers whose groupId is a key of groupCloudIdOf are kept; with a map of {1 to
        // "g1"}, modifiers in groups 1 and 2 yield one pair, and the call still returns true.
        val withGroup = modifiers.mapNotNull { m ->
            groupCloudIdOf[m.groupId]?.let { gid -> m to gid }
        }
        if (withGroup.isNotEmpty()) {
            upsert("modifiers?on_conflict=business_id,id", token,
                buildModifiersJson(bizId, withGroup))
        }
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushModifiers failed: ${e.message}")
        false
    }
}
