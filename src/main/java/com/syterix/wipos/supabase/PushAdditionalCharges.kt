/*
 * Upserts additional charges keyed by business_id and id. Each charge is paired with its group's
 * cloud id, looked up by groupId in groupCloudIdOf.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushAdditionalCharges(charges: List<AdditionalCharge>, groupCloudIdOf: Map<Long, String>): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // Charges whose group has no cloud id yet are skipped
        val withGroup = charges.mapNotNull { c -> groupCloudIdOf[c.groupId]?.let { c to it } }
        // For example, charges with groupIds 1 and 2 and a map of {1 to "g1"} push only the first
        // charge. If nothing is mapped, no request is made and the result is true.
        if (withGroup.isNotEmpty()) upsert("additional_charges?on_conflict=business_id,id", token, buildAdditionalChargesJson(bizId, withGroup))
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushAdditionalCharges failed: ${e.message}"); false
    }
}
