/*
 * Opens a checkout session for a subscription plan on the IO dispatcher. It posts the plan, the
 * business ID and the deep-link return URLs to a backend function, using the anon key and a bearer
 * token. The reply is wrapped as a CheckoutResult, and failures are reported as Error values
 * rather than thrown.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun SupabaseAuth.createCheckoutSession(
    plan: String,
    businessId: String,
): SupabaseAuth.CheckoutResult = withContext(Dispatchers.IO) {
    // Without a valid token, no request is made.
    val token = validToken ?: return@withContext SupabaseAuth.CheckoutResult.Error("Not authenticated")
    try {
        val json = JSONObject().apply {
            put("plan", plan)
            put("business_id", businessId)
            put("success_url", "wipos://payment/success")
            put("cancel_url", "wipos://payment/cancel")
        }.toString()
        val req = Request.Builder()
            .url("https://project-ref.supabase.example/functions/v1/create-checkout-session")
            .addHeader("apikey", SupabaseAuth.ANON_KEY)
            .addHeader("Authorization", "Bearer $token")
            .post(json.toRequestBody(SupabaseAuth.MEDIA_JSON))
            .build()
        val resp = SupabaseAuth.http.newCall(req).execute()
        val body = resp.body?.string() ?: "{}"
        val respJson = JSONObject(body)
        if (!resp.isSuccessful) {
            SupabaseAuth.CheckoutResult.Error(
                respJson.optString("error", "Payment setup failed (${resp.code})")
            )
        } else {
            // On a 2xx reply the url field is required. If it is absent, getString throws and the
            // catch turns that into Error with the exception message.
            SupabaseAuth.CheckoutResult.Success(respJson.getString("url"))
        }
    } catch (e: Exception) {
        AppLogger.e("SupabaseAuth", "createCheckoutSession failed", e)
        SupabaseAuth.CheckoutResult.Error(e.message ?: "Unknown error")
    }
}
