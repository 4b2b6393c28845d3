package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Calls the `send-close-counter-report` edge function for the given
 * counter session.
 *
 * @return true only if the request completed without throwing.
 */
internal class SendCloseCounterReportEmailBlock(
    private val deviceSessionUuid: String
) {
    suspend operator fun invoke(): Boolean {
        // Only the auth token is needed; the request carries just the session uuid.
        val (token, _) = SupabaseSync.creds() ?: return false
        return try {
            // The template adds no quotes, so str's output is placed directly as the JSON value.
            val body = """{"device_session_uuid": ${SupabaseSync.str(deviceSessionUuid)}}"""
            val req = Request.Builder().url("https://sync-backend.example/functions/v1/send-close-counter-report")
                .addHeader("apikey", SupabaseSync.ANON_KEY)
                .addHeader("Authorization", "Bearer $token")
                .post(body.toRequestBody(SupabaseSync.JSON)).build()
            // Returning true means only that execute didn't throw; the response body isn't read
            // here.
            SupabaseSync.execute("send-close-counter-report", req)
            true
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "sendCloseCounterReportEmail failed: ${e.message}")
            false
        }
    }
}
