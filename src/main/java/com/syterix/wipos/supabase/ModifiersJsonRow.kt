/*
 * Builds the JSON object text for one modifier, tied to its parent group through a cloud id the
 * caller pairs with it.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Modifier

/**
 * The group cloud id travels in the pair because the modifier entity is not read for it here.
 */
internal class ModifiersJsonRow(private val biz: String) : (Pair<Modifier, String>) -> CharSequence {
    override fun invoke(pair: Pair<Modifier, String>): CharSequence {
        val (m, groupCloudId) = pair
        return """{
            "id":         ${SupabaseSync.s(m.cloudId)},
            "business_id": ${SupabaseSync.s(biz)},
            "group_id":   ${SupabaseSync.s(groupCloudId)},
            "name":       ${SupabaseSync.s(m.name)},
            "price_add":  ${m.priceAdd},
            "is_active":  ${m.isActive},
            "updated_at": ${System.currentTimeMillis()}
        }"""
    }
}
