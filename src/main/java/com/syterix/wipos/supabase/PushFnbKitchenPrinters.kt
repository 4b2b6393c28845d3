/*
 * Writes the kitchen printer configuration onto this business's own row with a PATCH filtered by
 * id, returning false when credentials are missing or the request throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger

suspend fun pushFnbKitchenPrinters(printersJson: String): Boolean {
    val (token, biz) = SupabaseSync.creds() ?: return false
    return try {
        // printersJson is embedded unescaped, so the caller must pass an already valid JSON value.
        SupabaseSync.patch(
            "businesses?id=eq.$biz",
            token,
            """{"fnb_kitchen_printers": $printersJson}"""
        )
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushFnbKitchenPrinters failed: ${e.message}"); false }
}
