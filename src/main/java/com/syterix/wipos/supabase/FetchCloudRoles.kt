/*
 * Downloads every role for the current business and maps each row to a Role. permissions defaults
 * to an empty string, isSystem to false and updatedAt to the current time.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetch all roles for this business from Supabase. */
internal suspend fun SupabaseSync.fetchCloudRoles(): List<Role> = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext emptyList()
    val (rows, _) = fetchAllRows("roles", "business_id=eq.$biz&select=*", token)
    try {
        rows.map { o ->
            Role(
                roleId      = o.getString("role_id"),
                name        = o.getString("name"),
                permissions = o.optString("permissions", ""),
                isSystem    = o.optBoolean("is_system", false),
                updatedAt   = o.optLong("updated_at", System.currentTimeMillis()),
                1
            )
        }
    } catch (e: Exception) {
        // A failed mapping, such as a row without role_id or name, is logged and yields an empty
        // list. That is the same result as having no credentials or no roles.
        AppLogger.w("SupabaseSync", "fetchCloudRoles mapping failed: ${e.message}")
        emptyList()
    }
}
