/*
 * Records this device in the business_devices table with its role, terminal name and the current
 * time, upserting so each device keeps one row per business.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SupabaseSync.pushDeviceRoster(deviceId: String): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext false
    try {
        // Unlike the list pushes, this sends a single JSON object, and last_seen_at takes the
        // epoch milliseconds at the moment of the call.
        val body = """{
                "business_id":    ${s(biz)},
                "device_id":      ${s(deviceId)},
                "role":           ${s(SupabaseAuth.getDeviceRole().name)},
                "terminal_name":  ${s(SupabaseAuth.getTerminalName())},
                "last_seen_at":   ${System.currentTimeMillis()}
            }"""
        upsert("business_devices?on_conflict=business_id,device_id", token, body)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushDeviceRoster failed: ${e.message}"); false }
}
