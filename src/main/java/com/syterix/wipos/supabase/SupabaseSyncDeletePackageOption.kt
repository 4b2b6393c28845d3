/*
 * Deletes one package option by option_id for the current business; returns false when creds() is
 * null or the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder

internal suspend fun deletePackageOptionRecord(optionId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // The ID is URL-encoded as UTF-8 before it goes into the filter string.
        SupabaseSync.deleteWhere("package_options", "business_id=eq.${creds.second}&option_id=eq.${URLEncoder.encode(optionId, "UTF-8")}", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deletePackageOption failed: ${e.message}"); false }
} ?: false
