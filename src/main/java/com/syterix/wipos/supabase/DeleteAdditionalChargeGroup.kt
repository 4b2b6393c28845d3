/*
 * Removes one additional-charge group from the cloud for the current business, running the
 * blocking request on the IO dispatcher.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes one cloud additional-charge group by id. True on success.
suspend fun deleteAdditionalChargeGroup(cloudId: String): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = SupabaseSync.creds() ?: return@withContext false
    try {
        // The id is URL-encoded so characters such as & or = cannot break the query filter, and
        // the row must match both business and id.
        SupabaseSync.deleteWhere("additional_charge_groups",
            "business_id=eq.$biz&id=eq.${URLEncoder.encode(cloudId, "UTF-8")}", token)
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "deleteAdditionalChargeGroup failed: ${e.message}")
        false
    }
}
