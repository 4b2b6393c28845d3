/*
 * Deletes one package row by package_id for the current business; returns false when creds() is
 * null or the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder

internal suspend fun deletePackageRecord(packageId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // creds.first goes to deleteWhere and creds.second fills business_id.
        SupabaseSync.deleteWhere("packages", "business_id=eq.${creds.second}&package_id=eq.${URLEncoder.encode(packageId, "UTF-8")}", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deletePackage failed: ${e.message}"); false }
} ?: false
