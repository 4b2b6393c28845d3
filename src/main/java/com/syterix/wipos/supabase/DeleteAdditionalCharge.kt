/*
 * Removes one additional-charge row from the cloud, scoped to the current business, with the
 * blocking request run on the IO dispatcher.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes one cloud additional-charge row by id. False on failure.
suspend fun deleteAdditionalCharge(cloudId: String): Boolean = withContext(Dispatchers.IO) {
    // Without credentials it returns false before any network call; the pair supplies the token
    // and the business id for the filter.
    val (token, biz) = SupabaseSync.creds() ?: return@withContext false
    try {
        SupabaseSync.deleteWhere("additional_charges",
            "business_id=eq.$biz&id=eq.${URLEncoder.encode(cloudId, "UTF-8")}", token)
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "deleteAdditionalCharge failed: ${e.message}")
        false
    }
}
