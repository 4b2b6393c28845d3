package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.util.AppLogger

// Pushes the given roles, upserting on (business_id, role_id).
// Returns false when there are no credentials or the upsert fails.
internal class PushRolesBlock(
    private val roles: List<Role>
) {
    suspend operator fun invoke(): Boolean {
        // Missing credentials give the same false as a failed upsert, and nothing is logged.
        val (token, bizId) = SupabaseSync.creds() ?: return false
        return try {
            // An empty list sends no request and still returns true. Roles missing from the list
            // stay on the server, because nothing is deleted.
            if (roles.isNotEmpty()) {
                SupabaseSync.upsert(
                    table = "roles?on_conflict=business_id,role_id",
                    token = token,
                    data = SupabaseSync.buildRolesJson(bizId, roles)
                )
            }
            true
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "pushRoles failed: ${e.message}")
            false
        }
    }
}
