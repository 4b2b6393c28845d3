/*
 * Loads the add-on catalogue from a backend function with only the anon key and no user token. The
 * addons array is mapped into RemoteAddonPlan values on the IO dispatcher. A non-2xx status and
 * any parse exception both come back as Error.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

suspend fun SupabaseAuth.fetchAddonPlans(): SupabaseAuth.FetchAddonPlansResult = withContext(Dispatchers.IO) {
    try {
        val req = Request.Builder()
            .url("https://project-ref.supabase.example/functions/v1/get-addon-plans")
            .addHeader("apikey", SupabaseAuth.ANON_KEY)
            .get()
            .build()
        val resp = SupabaseAuth.http.newCall(req).execute()
        val body = resp.body?.string() ?: "{}"
        val json = JSONObject(body)
        if (!resp.isSuccessful) {
            return@withContext SupabaseAuth.FetchAddonPlansResult.Error(
                json.optString("error", "Failed to fetch add-ons (${resp.code})")
            )
        }
        // Each entry must contain key, name and price, so a single incomplete entry throws and
        // fails the whole fetch. Period and description default to empty, and per_seat defaults to
        // false.
        val arr = json.getJSONArray("addons")
        val addons = (0 until arr.length()).map { i ->
            val a = arr.getJSONObject(i)
            SupabaseAuth.RemoteAddonPlan(
                a.getString("key"),
                a.getString("name"),
                a.getString("price"),
                a.optString("period", ""),
                a.optString("description", ""),
                a.optBoolean("per_seat", false),
            )
        }
        SupabaseAuth.FetchAddonPlansResult.Success(addons)
    } catch (e: Exception) {
        AppLogger.e("SupabaseAuth", "fetchAddonPlans failed", e)
        SupabaseAuth.FetchAddonPlansResult.Error(e.message ?: "Unknown error")
    }
}
