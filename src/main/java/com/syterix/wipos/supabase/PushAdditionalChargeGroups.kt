/*
 * Upserts additional charge groups into the cloud table, keyed by business_id and id, on the IO
 * dispatcher. It reports success as a Boolean and never throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushAdditionalChargeGroups(groups: List<AdditionalChargeGroup>): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // An empty list sends no request and still returns true.
        if (groups.isNotEmpty()) upsert("additional_charge_groups?on_conflict=business_id,id", token, buildAdditionalChargeGroupsJson(bizId, groups))
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushAdditionalChargeGroups failed: ${e.message}"); false
    }
}
