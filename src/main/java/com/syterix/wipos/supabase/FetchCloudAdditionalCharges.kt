/*
 * Fetches the business's additional_charges rows and pairs each built AdditionalCharge with the
 * cloud id of its group. Missing credentials return an empty list before any request is made, and
 * a mapping failure also returns an empty list.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetch additional charges (with group references) for the signed-in business. */
suspend fun SupabaseSync.fetchCloudAdditionalCharges(): List<SupabaseSync.CloudAdditionalCharge> = withContext(Dispatchers.IO) {
    val creds = creds() ?: return@withContext emptyList()
    val (token, biz) = creds
    val (rows) = fetchAllRows(
        table = "additional_charges",
        query = "business_id=eq.$biz&select=*",
        token = token,
    )

    try {
        rows.map { row ->
            SupabaseSync.CloudAdditionalCharge(
                charge = AdditionalCharge(
                    chargeId = 0L,
                    groupId = 0L,
                    name = row.getString("name"),
                    valueType = row.optString("value_type", "FLAT"),
                    value = row.optDouble("value", 0.0),
                    cloudId = row.getString("id"),
                    syncedToCloud = 1,
                ),
                groupCloudId = row.getString("group_id"),
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudAdditionalCharges mapping failed: ${e.message}")
        emptyList()
    }
}
