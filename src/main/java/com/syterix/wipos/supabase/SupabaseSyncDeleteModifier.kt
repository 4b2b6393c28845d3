/*
 * Deletes one modifier by its cloud id within the current business; returns false when creds() is
 * null or the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger

internal suspend fun deleteModifierRecord(cloudId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // Exceptions are logged and turned into false.
        SupabaseSync.deleteWhere("modifiers", "business_id=eq.${creds.second}&id=eq.$cloudId", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deleteModifier failed: ${e.message}"); false }
} ?: false
