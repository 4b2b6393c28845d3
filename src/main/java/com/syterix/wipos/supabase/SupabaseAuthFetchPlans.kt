/*
 * Fetches the subscription plans from a backend function using only the anon key and returns them
 * as RemotePlan values. A non-2xx status or any exception yields Error instead.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

suspend fun SupabaseAuth.fetchPlans(): SupabaseAuth.FetchPlansResult = withContext(Dispatchers.IO) {
    try {
        val req = Request.Builder()
            .url("https://project-ref.supabase.example/functions/v1/get-plans")
            .addHeader("apikey", SupabaseAuth.ANON_KEY)
            .get()
            .build()
        val resp = SupabaseAuth.http.newCall(req).execute()
        val body = resp.body?.string() ?: "{}"
        val json = JSONObject(body)
        // A non-2xx reply returns early with the server's error text. For example, a 503 without
        // that text gives "Failed to fetch plans (503)".
        if (!resp.isSuccessful) {
            return@withContext SupabaseAuth.FetchPlansResult.Error(
                json.optString("error", "Failed to fetch plans (${resp.code})")
            )
        }
        // A missing plans array, or an entry without id, name or price, throws and is reported
        // through the catch.
        val arr = json.getJSONArray("plans")
        val plans = (0 until arr.length()).map { i ->
            val p = arr.getJSONObject(i)
            SupabaseAuth.RemotePlan(
                p.getString("id"),
                p.getString("name"),
                p.getString("price"),
            )
        }
        SupabaseAuth.FetchPlansResult.Success(plans)
    } catch (e: Exception) {
        AppLogger.e("SupabaseAuth", "fetchPlans failed", e)
        SupabaseAuth.FetchPlansResult.Error(e.message ?: "Unknown error")
    }
}
