/*
 * Deletes the cloud discount-rule row whose rule_id matches, within the current business, and
 * returns false on missing credentials or any exception.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes one discount-rule row by its rule id. True on success.
suspend fun deleteDiscountRule(ruleId: String): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = SupabaseSync.creds() ?: return@withContext false
    try {
        // The match uses the rule_id column rather than a generic id column.
        SupabaseSync.deleteWhere("discount_rules",
            "business_id=eq.$biz&rule_id=eq.${URLEncoder.encode(ruleId, "UTF-8")}", token)
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "deleteDiscountRule failed: ${e.message}")
        false
    }
}
