/*
 * Builds the JSON object text for one role, with its permissions, a system flag and the role's own
 * updatedAt.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Role

internal class RolesJsonRow(private val biz: String) : (Role) -> CharSequence {
    override fun invoke(r: Role) = """{
            "business_id":  ${SupabaseSync.s(biz)},
            "role_id":      ${SupabaseSync.s(r.roleId)},
            "name":         ${SupabaseSync.s(r.name)},
            "permissions":  ${SupabaseSync.s(r.permissions)},
            "is_system":    ${r.isSystem},
            "updated_at":   ${r.updatedAt}
        }"""
}
