/*
 * Fetches the current business's row from the Supabase REST API on the IO dispatcher and maps it
 * into a CloudBusinessSettings. It returns null if credentials are missing, the response is not
 * successful, no row matches, or any exception occurs.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray

internal suspend fun SupabaseSync.pullBusinessSettings(): SupabaseSync.CloudBusinessSettings? = withContext(Dispatchers.IO) {
    // If creds() yields null, no request is sent and the result is null.
    val (token, bizId) = creds() ?: return@withContext null
    try {
        val req = Request.Builder()
            .url("https://project.supabase.example/rest/v1/businesses?id=eq.$bizId&select=name,address,phone,ssm_number,pos_settings,barcode_settings,fnb_kitchen_printers")
            .addHeader("apikey", ANON_KEY)
            .addHeader("Authorization", "Bearer $token")
            .build()
        val resp = http.newCall(req).execute()
        // The response is closed before returning null on failure; on success the body is read
        // with string() below.
        if (!resp.isSuccessful) { resp.close(); return@withContext null }
        // A missing body is treated as an empty array, so it ends in the null return on the next
        // check.
        val json = resp.body?.string() ?: "[]"
        val arr = JSONArray(json)
        if (arr.length() == 0) return@withContext null
        val o = arr.getJSONObject(0)
        // Missing text columns become empty strings. JSON columns are passed on as serialized
        // strings, using "{}" or "[]" when they are absent or of another type.
        SupabaseSync.CloudBusinessSettings(
            o.optString("name", ""),
            o.optString("address", ""),
            o.optString("phone", ""),
            o.optString("ssm_number", ""),
            o.optJSONObject("pos_settings")?.toString() ?: "{}",
            o.optJSONObject("barcode_settings")?.toString() ?: "{}",
            o.optJSONArray("fnb_kitchen_printers")?.toString() ?: "[]"
        )
    } catch (e: Exception) {
        // Network and JSON parse errors are logged and turned into null rather than thrown.
        AppLogger.w("SupabaseSync", "pullBusinessSettings failed: ${e.message}")
        null
    }
}
