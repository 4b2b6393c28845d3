/*
 * Starts a paid add-on purchase by posting the add-on, business ID and seat count to a backend
 * function and turning the reply into a CheckoutResult. The request is authorised with the anon
 * key and a bearer token, and the app's deep-link URLs are sent as the return targets. Exceptions
 * from the network call or JSON parsing are logged and returned as Error instead of being thrown.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun SupabaseAuth.createAddonCheckoutSession(
    addon: String,
    businessId: String,
    seats: Int,
): SupabaseAuth.CheckoutResult = withContext(Dispatchers.IO) {
    val token = validToken ?: return@withContext SupabaseAuth.CheckoutResult.Error("Not authenticated")
    try {
        val json = JSONObject().apply {
            put("addon", addon)
            put("business_id", businessId)
            // The seat count is clamped to 1..50, so 0 is sent as 1 and 80 as 50.
            put("seats", seats.coerceIn(1, 50))
            put("success_url", "wipos://payment/success")
            put("cancel_url", "wipos://payment/cancel")
        }.toString()
        val req = Request.Builder()
            .url("https://project-ref.supabase.example/functions/v1/create-addon-checkout-session")
            .addHeader("apikey", SupabaseAuth.ANON_KEY)
            .addHeader("Authorization", "Bearer $token")
            .post(json.toRequestBody(SupabaseAuth.MEDIA_JSON))
            .build()
        val resp = SupabaseAuth.http.newCall(req).execute()
        // A missing body becomes an empty object, so a reply with no error field, such as a bare
        // 400, still yields "Payment setup failed (400)".
        val body = resp.body?.string() ?: "{}"
        val respJson = JSONObject(body)
        // A response without a checkout URL means the add-on was applied directly
        when {
            !resp.isSuccessful -> SupabaseAuth.CheckoutResult.Error(
                respJson.optString("error", "Payment setup failed (${resp.code})")
            )
            !respJson.has("url") -> SupabaseAuth.CheckoutResult.Done(
                respJson.optString("message", "Added to your subscription.")
            )
            else -> SupabaseAuth.CheckoutResult.Success(respJson.getString("url"))
        }
    } catch (e: Exception) {
        AppLogger.e("SupabaseAuth", "createAddonCheckoutSession failed", e)
        SupabaseAuth.CheckoutResult.Error(e.message ?: "Unknown error")
    }
}
