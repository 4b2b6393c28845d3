/*
 * Upserts one kiosk session keyed on business and device session id, so pushing the same sessionId
 * again updates that row rather than adding another.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.KioskSession
import com.syterix.wipos.util.AppLogger

suspend fun pushKioskSession(sessionId: Long, session: KioskSession): Boolean {
    // Returns false without a request when no credentials are available.
    val (token, biz) = SupabaseSync.creds() ?: return false
    return try {
        SupabaseSync.upsert(
            "kiosk_sessions?on_conflict=business_id,device_session_id",
            token,
            SupabaseSync.buildKioskSessionJson(sessionId, biz, session)
        )
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushKioskSession failed: ${e.message}"); false }
}
