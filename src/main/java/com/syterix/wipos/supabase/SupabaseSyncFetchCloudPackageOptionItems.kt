/*
 * Downloads the business's package option items and maps each row to a PackageOptionItem keyed by
 * option_id and product_barcode.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageOptionItem
import com.syterix.wipos.util.AppLogger

internal suspend fun fetchCloudPackageOptionItems(): List<PackageOptionItem> {
    val (token, biz) = SupabaseSync.creds() ?: return emptyList()
    val (rows, _) = SupabaseSync.fetchAllRows("package_option_items", "business_id=eq.$biz&select=*", token)
    return try {
        // Absent qty becomes 1.0 and absent updated_at becomes the current clock time, so such
        // rows carry the moment of this fetch as their update time.
        rows.map { o ->
            PackageOptionItem(
                optionId = o.getString("option_id"),
                productBarcode = o.getString("product_barcode"),
                qty = o.optDouble("qty", 1.0),
                updatedAt = o.optLong("updated_at", System.currentTimeMillis())
            )
        }
    } catch (e: Exception) {
        // Any single bad row empties the result; exceptions thrown by fetchAllRows, which runs
        // before this try, are not caught here.
        AppLogger.w("SupabaseSync", "fetchCloudPackageOptionItems mapping failed: ${e.message}")
        emptyList()
    }
}
