/*
 * Loads the signed-in business's additional_charge_groups rows on the IO dispatcher and maps them
 * to AdditionalChargeGroup values. Each value is marked syncedToCloud = 1 and keeps groupId at 0.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetch additional-charge groups for the signed-in business from Supabase.
 */
suspend fun SupabaseSync.fetchCloudAdditionalChargeGroups(): List<AdditionalChargeGroup> = withContext(Dispatchers.IO) {
    val creds = creds() ?: return@withContext emptyList()
    val (token, biz) = creds
    val (rows) = fetchAllRows(
        table = "additional_charge_groups",
        query = "business_id=eq.$biz&select=*",
        token = token,
    )

    // Only the mapping is guarded. If any row lacks name or id, the whole batch becomes an empty
    // list, while failures inside fetchAllRows reach the caller.
    try {
        rows.map { row ->
            AdditionalChargeGroup(
                groupId = 0L,
                name = row.getString("name"),
                isActive = row.optBoolean("is_active", true),
                cloudId = row.getString("id"),
                syncedToCloud = 1,
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudAdditionalChargeGroups mapping failed: ${e.message}")
        emptyList()
    }
}
