/*
 * Pushes discount rules to the discount_rules table as one batch upsert keyed by business and rule
 * id, on the IO dispatcher. Missing credentials or any exception give false, and an empty list
 * sends nothing and gives true.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushDiscountRules(rules: List<DiscountRule>): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext false
    try {
        if (rules.isNotEmpty()) {
            // Optional numeric fields (min spend, start and end times) are written unquoted, and a
            // null one becomes the JSON literal null rather than a quoted string.
            val body = "[" + rules.joinToString(",") { r ->
                """{
                        "business_id": ${s(biz)},
                        "rule_id": ${s(r.ruleId)},
                        "name": ${s(r.name)},
                        "discount_type": ${s(r.discountType)},
                        "value": ${r.value},
                        "applies_to": ${s(r.appliesTo)},
                        "require_tag_id": ${sn(r.requireTagId)},
                        "min_spend": ${r.minSpend ?: "null"},
                        "starts_at": ${r.startsAt ?: "null"},
                        "ends_at": ${r.endsAt ?: "null"},
                        "is_active": ${r.isActive},
                        "updated_at": ${r.updatedAt}
                    }"""
            } + "]"
            upsert("discount_rules?on_conflict=business_id,rule_id", token, body)
        }
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushDiscountRules failed: ${e.message}"); false }
}
