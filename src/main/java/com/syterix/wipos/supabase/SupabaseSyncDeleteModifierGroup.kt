/*
 * Deletes one modifier group by its cloud id for the current business; returns false when creds()
 * is null or the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger

internal suspend fun deleteModifierGroupRecord(cloudId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // Rows are matched on the id column, together with business_id.
        SupabaseSync.deleteWhere("modifier_groups", "business_id=eq.${creds.second}&id=eq.$cloudId", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deleteModifierGroup failed: ${e.message}"); false }
} ?: false
