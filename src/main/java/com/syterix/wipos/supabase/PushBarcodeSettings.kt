/*
 * Patches the barcode_settings column of the current business row. It returns false when
 * credentials are missing or the call throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushBarcodeSettings(barcodeSettingsJson: String): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // The settings string is inserted into the body unquoted, so it must already be valid
        // JSON, such as an object.
        patch("businesses?id=eq.$bizId", token, """{"barcode_settings": $barcodeSettingsJson}""")
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushBarcodeSettings failed: ${e.message}"); false
    }
}
