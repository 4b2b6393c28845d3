package com.syterix.wipos.lan

import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.util.AppLogger

private suspend fun RepoRequestHandler.pushSessionToCloud(session: CounterSession) {
    // Failures are logged, not thrown; the session is marked synced only when the push reports
    // success.
    try {
        val pushed = SupabaseSync.pushSession(session.sessionId, session)
        if (pushed) repo.markSessionSynced(session.sessionId)
    } catch (e: Exception) {
        AppLogger.w("RepoRequestHandler", "session cloud push deferred to SyncWorker: ${e.message}")
    }
}
