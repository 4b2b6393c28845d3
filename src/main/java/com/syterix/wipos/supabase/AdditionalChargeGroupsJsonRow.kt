/*
 * Builds the JSON object text for one additional charge group, stamped with the business id fixed
 * at construction, so one instance can be mapped over a whole list of groups.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class AdditionalChargeGroupsJsonRow(private val biz: String) : (AdditionalChargeGroup) -> CharSequence {
    /**
     * updated_at is the clock at call time rather than a stored field, so each call stamps a fresh
     * value.
     */
    override fun invoke(g: AdditionalChargeGroup) = """{
            "id":           ${SupabaseSync.s(g.cloudId)},
            "business_id":  ${SupabaseSync.s(biz)},
            "name":         ${SupabaseSync.s(g.name)},
            "is_active":    ${g.isActive},
            "updated_at":   ${System.currentTimeMillis()}
        }"""
}
