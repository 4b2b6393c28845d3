/*
 * Signs a user in with email and password, then asks the backend whether this device may use the
 * app, and turns both replies into one LoginResult. The two HTTP calls run in order on the IO
 * dispatcher, and the access token from the first call authorizes the second. Tokens and email are
 * written to prefs between the calls. A failed verify call and each non-success status then clear
 * prefs, while a multiple-business reply keeps them for selectAndActivateBusiness.
 */
package com.syterix.wipos.supabase

import androidx.core.content.edit
import com.syterix.wipos.supabase.SupabaseAuth.BusinessInfo
import com.syterix.wipos.supabase.SupabaseAuth.LoginResult
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

suspend fun loginAndVerifyDevice(
    email: String, password: String, deviceId: String
): SupabaseAuth.LoginResult = withContext(Dispatchers.IO) {
    try {
        // Step 1: authenticate with Supabase Auth
        val authBody = """{"email":${SupabaseAuth.js(email)},"password":${SupabaseAuth.js(password)}}"""
        val authReq = okhttp3.Request.Builder()
            .url("https://api-host.example/auth/v1/token?grant_type=password")
            .addHeader("apikey", SupabaseAuth.ANON_KEY)
            .post(authBody.toRequestBody(SupabaseAuth.MEDIA_JSON))
            .build()

        val authResponse = SupabaseAuth.http.newCall(authReq).execute()
        val authJson = JSONObject(authResponse.body?.string() ?: "{}")

        if (!authResponse.isSuccessful) {
            // Prefers error_description, then msg, then the fixed text: a body of {"msg":"bad"}
            // yields "bad", and {} yields "Login failed".
            val msg = authJson.optString("error_description", authJson.optString("msg", "Login failed"))
            return@withContext LoginResult.Error(msg)
        }

        // getString throws if a key is absent, and the catch turns that into LoginResult.Error, so
        // a 2xx reply missing any of these three fields never reaches device verification.
        val token   = authJson.getString("access_token")
        val refresh = authJson.getString("refresh_token")
        val em      = authJson.getJSONObject("user").getString("email")

        // Save tokens before verifying the device
        SupabaseAuth.prefs?.edit {
            putString("access_token",  token)
            putString("refresh_token", refresh)
            putString("user_email",    em)
        }

        // Step 2: verify this device
        val verifyBody = """{"p_device_id":${SupabaseAuth.js(deviceId)},"p_app_version":${SupabaseAuth.js(SupabaseAuth.APP_VERSION)}}"""
        // Uses the fresh token from the reply rather than prefs, so verification still runs when
        // prefs is null.
        val verifyReq = okhttp3.Request.Builder()
            .url("https://api-host.example/rest/v1/rpc/login_device")
            .addHeader("apikey", SupabaseAuth.ANON_KEY)
            .addHeader("Authorization", "Bearer $token")
            .post(verifyBody.toRequestBody(SupabaseAuth.MEDIA_JSON))
            .build()

        val verifyResponse = SupabaseAuth.http.newCall(verifyReq).execute()
        val respStr = verifyResponse.body?.string() ?: "{}"

        if (!verifyResponse.isSuccessful) {
            // RPC call itself failed — clear the saved session
            SupabaseAuth.prefs?.edit { clear() }
            return@withContext LoginResult.Error("Could not verify this device. Please try again.")
        }

        val result = JSONObject(respStr)

        // optString gives an empty string when status is absent, which falls to the else branch.
        when (result.optString("status")) {
            "success" -> {
                val bizId   = result.getString("business_id")
                val bizName = result.optString("business_name", "")

                val expiresStr = result.optString("license_expires_at", "")
                val expiresAtMs = SupabaseAuth.parseIso8601ToMs(expiresStr)
                val subscriptionStatus = result.optString("subscription_status", "")
                val subscriptionPlan = result.optString("subscription_plan", "")

                val dealerName = result.optString("dealer_name", "")
                val businessAddress = result.optString("address", "")
                val businessPhone = result.optString("phone", "")
                val businessRegNo = result.optString("ssm_number", "")
                // barcode_settings can be a JSON object or null
                val barcodeSettingsJson = result.optJSONObject("barcode_settings")?.toString() ?: "{}"
                // pos_settings can be a JSON object or null
                val posSettingsJson = result.optJSONObject("pos_settings")?.toString() ?: "{}"
                // free_product_limit (default 200 if field absent)
                val freeProductLimit = if (result.has("free_product_limit"))
                    // Both paths give 200 for an absent key, JSON null or non-numeric text, while
                    // a numeric string such as "150" is coerced to 150.
                    result.optInt("free_product_limit", 200) else 200

                // Only the business identity and the verified flag are cached; licence,
                // subscription and settings values reach the caller through LoginResult.Success
                // alone.
                SupabaseAuth.prefs?.edit {
                    putString("business_id",    bizId)

                    putString("business_name",  bizName)

                    putBoolean("device_verified", true)
                }
                // Arguments are positional, so their order must match the parameter order of
                // LoginResult.Success.
                LoginResult.Success(em, bizName, expiresAtMs, subscriptionStatus, subscriptionPlan, dealerName, businessAddress, businessPhone, businessRegNo, barcodeSettingsJson, posSettingsJson, freeProductLimit)
            }
            "select_business" -> {
                // A missing businesses array yields an empty list rather than an error; an entry
                // without id or name makes getString throw, and the whole login becomes an Error.
                val arr = result.optJSONArray("businesses") ?: JSONArray()
                val list = (0 until arr.length()).map { i ->
                    val obj = arr.getJSONObject(i)
                    BusinessInfo(id = obj.getString("id"), name = obj.getString("name"))
                }
                // Tokens stay saved; the caller invokes [selectAndActivateBusiness]
                // with the chosen business. The list is not cached here.
                LoginResult.MultipleBusinesses(em, list)
            }
            "no_business" -> {
                // clear() removes every key in prefs, not just the tokens saved above.
                SupabaseAuth.prefs?.edit { clear() }
                LoginResult.Error("No business found for this account.")
            }
            "device_not_registered" -> {
                SupabaseAuth.prefs?.edit { clear() }
                LoginResult.DeviceNotRegistered
            }
            "device_limit_reached" -> {
                SupabaseAuth.prefs?.edit { clear() }
                LoginResult.DeviceLimitReached
            }
            "unauthorized" -> {
                SupabaseAuth.prefs?.edit { clear() }
                LoginResult.Error("This device is registered to a different account. Contact your administrator.")
            }
            else -> {
                SupabaseAuth.prefs?.edit { clear() }
                LoginResult.Error("Unexpected server response. Please try again.")
            }
        }
    } catch (e: Exception) {
        // Network failures from execute() and JSON errors both end here; the message falls back to
        // "Unknown error" when the exception has none.
        AppLogger.e("SupabaseAuth", "loginAndVerifyDevice failed", e)
        LoginResult.Error(e.message ?: "Unknown error")
    }
}
