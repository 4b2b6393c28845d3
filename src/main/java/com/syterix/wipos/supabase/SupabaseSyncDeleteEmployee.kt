/*
 * Deletes the employee row matching this ID and creds().second as business_id; returns false when
 * creds() is null or the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder

internal suspend fun deleteEmployeeRecord(employeeId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // Encoding the ID stops an & or = in it from splitting the query.
        SupabaseSync.deleteWhere("employees", "business_id=eq.${creds.second}&employee_id=eq.${URLEncoder.encode(employeeId, "UTF-8")}", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deleteEmployee failed: ${e.message}"); false }
} ?: false
