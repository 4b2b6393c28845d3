/*
 * Builds the JSON object text for one dining table, including its section, seat count, status and
 * any reservation name and phone.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.FnbTable

internal class FnbTablesJsonRow(private val biz: String) : (FnbTable) -> CharSequence {
    /**
     * The row id is the table's cloud id, and updated_at is taken from the clock at call time
     * rather than from the entity.
     */
    override fun invoke(t: FnbTable) = """{
            "id":            ${SupabaseSync.s(t.cloudId)},
            "business_id":   ${SupabaseSync.s(biz)},
            "section":       ${SupabaseSync.s(t.section)},
            "label":         ${SupabaseSync.s(t.label)},
            "seats":         ${t.seats},
            "status":        ${SupabaseSync.s(t.status)},
            "reserve_name":  ${SupabaseSync.s(t.reserveName)},
            "reserve_phone": ${SupabaseSync.s(t.reservePhone)},
            "updated_at":    ${System.currentTimeMillis()}
        }"""
}
