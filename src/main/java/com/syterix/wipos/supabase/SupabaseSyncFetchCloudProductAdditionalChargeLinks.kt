/*
 * Downloads which products use which additional charge groups and returns each link as a barcode
 * plus cloud group id.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger

internal suspend fun fetchCloudProductAdditionalChargeLinks(): List<SupabaseSync.CloudProductChargeLink> {
    val (token, biz) = SupabaseSync.creds() ?: return emptyList()
    // The select asks for just barcode and group_id, the only two columns the mapping reads.
    val (rows, _) = SupabaseSync.fetchAllRows(
        "product_additional_charge_groups",
        "business_id=eq.$biz&select=barcode,group_id",
        token
    )
    return try {
        rows.map { o -> SupabaseSync.CloudProductChargeLink(barcode = o.getString("barcode"), groupCloudId = o.getString("group_id")) }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudProductAdditionalChargeLinks mapping failed: ${e.message}")
        emptyList()
    }
}
