/*
 * Deletes one fnb_tables row by its cloud id within the current business; returns false when
 * creds() is null or the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger

internal suspend fun deleteFnbTableRecord(cloudId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // Here the match is on column id, not a per-type ID column.
        SupabaseSync.deleteWhere("fnb_tables", "business_id=eq.${creds.second}&id=eq.$cloudId", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deleteFnbTable failed: ${e.message}"); false }
} ?: false
