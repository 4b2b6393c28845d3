/*
 * Downloads the business's package options and turns each row into a PackageOption linked to its
 * package_id, with syncedToCloud set to 1 because the data came from the cloud.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.util.AppLogger

internal suspend fun fetchCloudPackageOptions(): List<PackageOption> {
    val (token, biz) = SupabaseSync.creds() ?: return emptyList()
    val (rows, _) = SupabaseSync.fetchAllRows("package_options", "business_id=eq.$biz&select=*", token)
    return try {
        // Defaults are price 0.0, active true, sort order 0, and the fetch time when updated_at is
        // missing; option_id, package_id and name are required.
        rows.map { o ->
            PackageOption(
                optionId = o.getString("option_id"),
                packageId = o.getString("package_id"),
                name = o.getString("name"),
                price = o.optDouble("price", 0.0),
                isActive = o.optBoolean("is_active", true),
                sortOrder = o.optInt("sort_order", 0),
                updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                syncedToCloud = 1
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudPackageOptions mapping failed: ${e.message}")
        emptyList()
    }
}
