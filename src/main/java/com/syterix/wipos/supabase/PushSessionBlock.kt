package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.util.AppLogger

// Pushes one counter session as a counter_sessions row, upserting on
// (business_id, device_session_uuid), so re-pushing the same session updates
// the existing row.
internal class PushSessionBlock(
    private val sessionId: Long,
    private val session: CounterSession
) {
    // Returns true only if the upsert completed without throwing.
    suspend operator fun invoke(): Boolean {
        // Missing credentials return false without a log line, so a caller can't tell them from a
        // failed upsert.
        val (token, bizId) = SupabaseSync.creds() ?: return false
        return try {
            SupabaseSync.upsert(
                table = "counter_sessions?on_conflict=business_id,device_session_uuid",
                token = token,
                data = SupabaseSync.buildSessionJson(sessionId, bizId, session)
            )
            // The row is keyed on the session uuid from buildSessionJson, not on sessionId.
            true
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "pushSession failed: ${e.message}")
            false
        }
    }
}
