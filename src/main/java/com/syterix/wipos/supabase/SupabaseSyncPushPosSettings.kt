/*
 * Writes the device's POS settings into the pos_settings field of this business's row with one
 * patch request.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Upload the device's POS-settings JSON to businesses.pos_settings. */
suspend fun SupabaseSync.pushPosSettings(posSettingsJson: String): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // posSettingsJson is placed into the body as it stands, so it must already be a valid JSON
        // value.
        patch("businesses?id=eq.$bizId", token,
            """{"pos_settings": $posSettingsJson}""")
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushPosSettings failed: ${e.message}")
        false
    }
}
