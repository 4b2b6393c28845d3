/*
 * Downloads the business's package bundles and maps each row to a PackageBundle with syncedToCloud
 * set to 1; missing credentials or a mapping error return an empty list.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.util.AppLogger

internal suspend fun fetchCloudPackages(): List<PackageBundle> {
    val (token, biz) = SupabaseSync.creds() ?: return emptyList()
    val (rows, _) = SupabaseSync.fetchAllRows("packages", "business_id=eq.$biz&select=*", token)
    return try {
        // imageUrl checks isNull first so a JSON null or absent image_url becomes Kotlin null
        // instead of a string, while a missing description becomes the empty string.
        rows.map { o ->
            PackageBundle(
                packageId = o.getString("package_id"),
                name = o.getString("name"),
                description = o.optString("description", ""),
                imageUrl = if (o.isNull("image_url")) null else o.optString("image_url"),
                isActive = o.optBoolean("is_active", true),
                sortOrder = o.optInt("sort_order", 0),
                updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                syncedToCloud = 1
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudPackages mapping failed: ${e.message}")
        emptyList()
    }
}
