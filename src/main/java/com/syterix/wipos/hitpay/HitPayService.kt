package com.syterix.wipos.hitpay

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.AppLogger
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * HitPay payment gateway: dynamic DuitNow QR payments for the POS, F&B bill and kiosk. A payment
 * request is created for the amount, its QR string is shown as a bitmap, and the caller polls
 * [getStatus] until it reads "completed", "expired" or "failed".
 */
object HitPayService {

    private const val TAG = "HitPayService"

    /**
     * System property naming another base address (`scheme://host:port`) for every gateway call,
     * e.g. the stand-in in stubs/. Unset, calls go to HitPay's live or sandbox address.
     */
    const val BASE_URL_PROPERTY = "wipos.hitpay.url"

    private const val LIVE_URL = "https://api.hit-pay.com"
    private const val SANDBOX_URL = "https://api.sandbox.hit-pay.com"

    /** The business's gateway settings: its HitPay API key and whether it is a sandbox key. */
    data class Config(val apiKey: String, val sandbox: Boolean)

    /** A created payment request: its id (for [getStatus]) and the QR string to show. */
    data class Payment(val id: String, val qrCode: String)

    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private fun baseUrl(sandbox: Boolean): String =
        System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.toHttpUrlOrNull() != null }?.trimEnd('/')
            ?: if (sandbox) SANDBOX_URL else LIVE_URL

    /**
     * The signed-in business's HitPay settings from the cloud, or null when there is no session,
     * no key is set, or the call fails (the QR method is then hidden).
     */
    suspend fun fetchConfig(): Config? = withContext(Dispatchers.IO) {
        try {
            val token = SupabaseAuth.getValidToken() ?: return@withContext null
            val bizId = SupabaseAuth.businessId ?: return@withContext null
            val req = Request.Builder()
                .url("https://project.supabase.example/rest/v1/businesses?id=eq.$bizId&select=hitpay_api_key,hitpay_sandbox")
                .addHeader("apikey", SupabaseAuth.ANON_KEY)
                .addHeader("Authorization", "Bearer $token")
                .build()
            SupabaseAuth.http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                val row = JSONArray(resp.body?.string() ?: "[]").optJSONObject(0) ?: return@withContext null
                val key = row.optString("hitpay_api_key", "").takeIf { it.isNotBlank() && it != "null" }
                    ?: return@withContext null
                Config(key, row.optBoolean("hitpay_sandbox", false))
            }
        } catch (e: Exception) {
            AppLogger.w(TAG, "fetchConfig failed: ${e.message}")
            null
        }
    }

    /**
     * Creates a DuitNow QR payment request for [amount] (MYR). Throws with the gateway's message
     * when the request is refused, so the screen can show it and offer a retry.
     */
    suspend fun createPayment(apiKey: String, amount: Double, referenceCode: String, sandbox: Boolean): Payment =
        withContext(Dispatchers.IO) {
            val body = JSONObject()
                .put("amount", "%.2f".format(java.util.Locale.US, amount))
                .put("currency", "MYR")
                .put("payment_methods", JSONArray().put("duitnow"))
                .put("generate_qr", true)
                .put("reference_number", referenceCode)
                .toString()
            val req = Request.Builder()
                .url("${baseUrl(sandbox)}/v1/payment-requests")
                .addHeader("X-BUSINESS-API-KEY", apiKey)
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .post(body.toRequestBody(SupabaseAuth.MEDIA_JSON))
                .build()
            http.newCall(req).execute().use { resp ->
                val json = JSONObject(resp.body?.string()?.ifBlank { null } ?: "{}")
                if (!resp.isSuccessful) throw IOException(json.optString("message").ifBlank { "HitPay error ${resp.code}" })
                val qr = json.optJSONObject("qr_code_data")?.optString("qr_code").orEmpty()
                if (qr.isBlank()) throw IOException("HitPay returned no QR code")
                Payment(json.getString("id"), qr)
            }
        }

    /** The payment request's status: "pending", "completed", "expired" or "failed". Throws on a network error. */
    suspend fun getStatus(apiKey: String, paymentId: String, sandbox: Boolean): String = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("${baseUrl(sandbox)}/v1/payment-requests/$paymentId")
            .addHeader("X-BUSINESS-API-KEY", apiKey)
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HitPay status error ${resp.code}")
            JSONObject(resp.body?.string() ?: "{}").optString("status", "pending")
        }
    }

    /** A [px]×[px] black-on-white QR bitmap of [text] (zxing), or null for blank or unencodable text. */
    fun generateQrBitmap(text: String, px: Int): Bitmap? {
        if (text.isBlank()) return null
        return try {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, px, px, mapOf(EncodeHintType.MARGIN to 1))
            val pixels = IntArray(matrix.width * matrix.height) { i ->
                if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
            }
            Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            AppLogger.w(TAG, "QR encode failed: ${e.message}")
            null
        }
    }
}
