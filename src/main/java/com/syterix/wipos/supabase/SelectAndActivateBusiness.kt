/*
 * Confirms a chosen business for this device and needs an access token in SupabaseAuth, such as
 * the one loginAndVerifyDevice saves. On a success status it caches the business id, name and
 * verified flag in prefs and returns the licence, subscription, contact and settings fields. Every
 * other outcome returns a status-only BusinessActivationResult. Unlike the login, no failure path
 * here clears prefs.
 */
package com.syterix.wipos.supabase

import androidx.core.content.edit
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun selectAndActivateBusiness(
    deviceId: String,
    info: SupabaseAuth.BusinessInfo,
    ): SupabaseAuth.BusinessActivationResult = withContext(Dispatchers.IO) {
    // With no token the call fails fast with "error" and sends no request.
    val token = SupabaseAuth.accessToken
        ?: return@withContext SupabaseAuth.BusinessActivationResult("error")
    try {
        val body = """{"p_device_id":${SupabaseAuth.js(deviceId)},"p_business_id":${SupabaseAuth.js(info.id)},"p_app_version":${SupabaseAuth.js(SupabaseAuth.APP_VERSION)}}"""
        val req = okhttp3.Request.Builder()
            .url("https://api-host.example/rest/v1/rpc/confirm_device_login")
            .addHeader("apikey", SupabaseAuth.ANON_KEY)
            .addHeader("Authorization", "Bearer $token")
            .post(body.toRequestBody(SupabaseAuth.MEDIA_JSON))
            .build()

        val resp = SupabaseAuth.http.newCall(req).execute()
        val respStr = resp.body?.string() ?: "{}"

        if (!resp.isSuccessful) {
            AppLogger.w("SupabaseAuth", "confirm_device_login request failed: $respStr")
            return@withContext SupabaseAuth.BusinessActivationResult("error")
        }

        val result = JSONObject(respStr)
        // optString returns an empty string for a missing status, and that empty string is passed
        // through below as is rather than mapped to "error".
        val status = result.optString("status")

        if (status != "success") {
            AppLogger.w("SupabaseAuth", "confirm_device_login rejected: $status")
            // Pass the server's status through to the caller
            return@withContext SupabaseAuth.BusinessActivationResult(status)
        }

        val expiresStr = result.optString("license_expires_at", "")
        val expiresAtMs = SupabaseAuth.parseIso8601ToMs(expiresStr)
        val subscriptionStatus = result.optString("subscription_status", "")
        val subscriptionPlan = result.optString("subscription_plan", "")
        val dealerName = result.optString("dealer_name", "")
        val businessAddress = result.optString("address", "")
        val businessPhone = result.optString("phone", "")
        val businessRegNo = result.optString("ssm_number", "")
        val barcodeSettingsJson = result.optJSONObject("barcode_settings")?.toString() ?: "{}"
        val posSettingsJson = result.optJSONObject("pos_settings")?.toString() ?: "{}"
        // As in the login, an absent key, JSON null or non-numeric text gives 200.
        val freeProductLimit = if (result.has("free_product_limit"))
            result.optInt("free_product_limit", 200) else 200

        // Cache the newly selected business
        SupabaseAuth.prefs?.edit {
            // The name comes from the caller's BusinessInfo, not the server reply, so the cached
            // name matches the one that was picked.
            putString("business_id",     info.id)

            putString("business_name",   info.name)

            putBoolean("device_verified", true)
        }
        SupabaseAuth.BusinessActivationResult(
            licenseExpiresAtMs = expiresAtMs,
            subscriptionStatus = subscriptionStatus,
            subscriptionPlan   = subscriptionPlan,
            dealerName         = dealerName,
            businessAddress    = businessAddress,
            businessPhone      = businessPhone,
            businessRegNo      = businessRegNo,
                barcodeSettingsJson = barcodeSettingsJson,
                posSettingsJson = posSettingsJson,
                freeProductLimit = freeProductLimit
        )
    } catch (e: Exception) {
        AppLogger.e("SupabaseAuth", "selectAndActivateBusiness failed", e)
        // Network and JSON exceptions collapse to "error", the same status used for a missing
        // token or an HTTP failure.
        SupabaseAuth.BusinessActivationResult("error")
    }
}
