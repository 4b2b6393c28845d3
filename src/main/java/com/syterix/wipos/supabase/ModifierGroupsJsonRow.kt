/*
 * Builds the JSON object text for one modifier group, carrying whether a choice is required and
 * the max_select count.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.ModifierGroup

internal class ModifierGroupsJsonRow(private val biz: String) : (ModifierGroup) -> CharSequence {
    /**
     * updated_at is the clock at call time, so repeated calls for the same group send different
     * timestamps.
     */
    override fun invoke(g: ModifierGroup) = """{
            "id":           ${SupabaseSync.s(g.cloudId)},
            "business_id":  ${SupabaseSync.s(biz)},
            "name":         ${SupabaseSync.s(g.name)},
            "required":     ${g.required},
            "max_select":   ${g.maxSelect},
            "updated_at":   ${System.currentTimeMillis()}
        }"""
}
