/*
 * Patches the current business row's name, address, phone and ssm_number columns. The regNo
 * argument is written to ssm_number, the column that pullBusinessSettings reads back.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushBusinessInfo(name: String, address: String, phone: String, regNo: String): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // A throw from patch is caught below and logged, and the function returns false.
        patch("businesses?id=eq.$bizId", token, """{"name": ${s(name)}, "address": ${s(address)}, "phone": ${s(phone)}, "ssm_number": ${s(regNo)}}""")
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushBusinessInfo failed: ${e.message}"); false
    }
}
