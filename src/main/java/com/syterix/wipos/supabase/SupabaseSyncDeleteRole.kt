/*
 * Deletes one role row by role_id for the current business; returns false when creds() is null or
 * the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder

internal suspend fun deleteRoleRecord(roleId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // A true result means only that deleteWhere returned without throwing.
        SupabaseSync.deleteWhere("roles", "business_id=eq.${creds.second}&role_id=eq.${URLEncoder.encode(roleId, "UTF-8")}", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deleteRole failed: ${e.message}"); false }
} ?: false
