/*
 * Pushes one counter session to the cloud through a PushSessionBlock built and invoked at once,
 * marking it synced locally only when the push returns true.
 */
package com.syterix.wipos.lan

import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.supabase.PushSessionBlock
import com.syterix.wipos.util.AppLogger

internal suspend fun sendSessionToCloud(session: CounterSession, handler: RepoRequestHandler) {
    try {
        val pushed = PushSessionBlock(session.sessionId, session)()
        if (pushed) handler.repo.markSessionSynced(session.sessionId)
    } catch (e: Exception) {
        // Any exception, from the push or the marking, is logged and not rethrown.
        AppLogger.w("RepoRequestHandler", "session cloud push deferred to SyncWorker: ${e.message}")
    }
}
