/*
 * Uploads an error report with device, reporter, app version, log text and notes to the error_logs
 * table. It returns false on missing credentials or a failed request.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SupabaseSync.pushErrorLog(
    deviceId: String, reportedBy: String, appVersion: String, logText: String, notes: String
): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext false
    try {
        val body = """{
                    "business_id":  ${s(biz)},
                    "device_id":    ${s(deviceId)},
                    "reported_by":  ${s(reportedBy)},
                    "app_version":  ${s(appVersion)},
                    "log_text":     ${s(logText)},
                    "notes":        ${s(notes)}
                }"""
        // This is a plain insert with no conflict key, so every call adds a new report row.
        insert("error_logs", token, body)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushErrorLog failed: ${e.message}"); false }
}
