/*
 * Builds the JSON object text for one additional charge, tied to its parent group through a cloud
 * id supplied alongside the charge.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.AdditionalCharge

/**
 * The input is a pair because the group's cloud id comes from the caller, not from the charge
 * entity itself.
 */
internal class AdditionalChargesJsonRow(private val biz: String) : (Pair<AdditionalCharge, String>) -> CharSequence {
    override fun invoke(pair: Pair<AdditionalCharge, String>): CharSequence {
        val (c, groupCloudId) = pair
        // The value field goes in unquoted, while value_type is passed through SupabaseSync.s.
        return """{
            "id":         ${SupabaseSync.s(c.cloudId)},
            "business_id": ${SupabaseSync.s(biz)},
            "group_id":   ${SupabaseSync.s(groupCloudId)},
            "name":       ${SupabaseSync.s(c.name)},
            "value_type": ${SupabaseSync.s(c.valueType)},
            "value":      ${c.value},
            "updated_at": ${System.currentTimeMillis()}
        }"""
    }
}
