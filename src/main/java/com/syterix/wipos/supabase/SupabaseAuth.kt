package com.syterix.wipos.supabase

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import androidx.core.content.edit
import com.syterix.wipos.BuildConfig
import com.syterix.wipos.util.AppLogger
import java.io.IOException
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * The cloud client's centre: the shared HTTP client and API key, the signed-in session (tokens,
 * e-mail, business), this device's id, role and LAN pairings, and the verify, plan-switch and
 * sign-out calls. Login, business selection, checkout and plan lists live in their own files.
 *
 * Two prefs files: [prefs] holds the session and is cleared whole when a login or device check
 * fails; the device id, role, terminal name and pairings sit in a second file so they survive that.
 */
object SupabaseAuth {

    const val ANON_KEY = BuildConfig.SUPABASE_ANON_KEY
    const val APP_VERSION = BuildConfig.VERSION_NAME
    val MEDIA_JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * System property naming another base address (`scheme://host:port`) for every cloud call,
     * e.g. the stand-in in stubs/. Unset, each call goes to the address written in the code.
     */
    const val BASE_URL_PROPERTY = "wipos.supabase.url"

    // Auth, RPC and function calls (the callers' own files name the same project under other hosts).
    private const val PROJECT_URL = "https://api-host.example"

    private const val SESSION_PREFS = "wipos_auth"
    private const val DEVICE_PREFS = "wipos_device"

    /** One client for every cloud call; redirected to [BASE_URL_PROPERTY] when that is set. */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val base = System.getProperty(BASE_URL_PROPERTY)?.toHttpUrlOrNull()
            val req = chain.request()
            chain.proceed(
                if (base == null) req
                else req.newBuilder().url(req.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()).build()
            )
        }
        .build()

    /** Session store: access_token, refresh_token, user_email, business_id, business_name, device_verified. */
    var prefs: SharedPreferences? = null
        private set
    private var devicePrefs: SharedPreferences? = null

    /** Opens both prefs files; safe to call again (the sync worker may run before any activity). */
    fun init(ctx: Context) {
        val app = ctx.applicationContext
        prefs = app.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
        devicePrefs = app.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE)
    }

    /** A quoted, escaped JSON string literal. */
    fun js(s: String): String = JSONObject.quote(s)

    /** Epoch ms of an ISO-8601 time; 0 when blank or unreadable. */
    fun parseIso8601ToMs(s: String): Long = try {
        if (s.isBlank()) 0L else OffsetDateTime.parse(s.trim().replace(' ', 'T')).toInstant().toEpochMilli()
    } catch (e: Exception) {
        0L
    }

    // ── Session ──────────────────────────────────────────────────────────────

    val accessToken: String? get() = prefs?.getString("access_token", null)
    private val refreshToken: String? get() = prefs?.getString("refresh_token", null)

    val userEmail: String? get() = prefs?.getString("user_email", null)
    @JvmName("userEmailNow") fun getUserEmail(): String? = userEmail

    val businessId: String? get() = prefs?.getString("business_id", null)
    @JvmName("businessIdNow") fun getBusinessId(): String? = businessId

    /** A verified session with a business: the hub, LAN and order display may restart. */
    val isConnected: Boolean
        get() = accessToken != null && businessId != null && prefs?.getBoolean("device_verified", false) == true

    /** Set by the counter-session owner while a session is open; logout is refused meanwhile. */
    @Volatile var isInActiveSession = false
    @Volatile var isLoggingOut = false
    @Volatile var activationFailed = false

    /** The stored token unless its JWT `exp` has passed (a token without one counts as valid). */
    val validToken: String?
        get() = accessToken?.takeIf { val exp = jwtExpiryMs(it); exp == 0L || exp > System.currentTimeMillis() + 30_000 }

    private fun jwtExpiryMs(token: String): Long = try {
        val payload = Base64.decode(token.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        JSONObject(String(payload)).optLong("exp", 0L) * 1000
    } catch (e: Exception) {
        0L
    }

    /** [validToken], refreshing the session once when it has expired. */
    suspend fun getValidToken(): String? {
        validToken?.let { return it }
        if (refreshToken == null) return null
        return (refreshAccessToken() as? RefreshOutcome.Success)?.token
    }

    /** Refresh-token grant; stores the new pair. A 4xx means the refresh token is no longer good. */
    suspend fun refreshAccessToken(): RefreshOutcome = withContext(Dispatchers.IO) {
        val refresh = refreshToken ?: return@withContext RefreshOutcome.InvalidToken
        try {
            val req = Request.Builder()
                .url("$PROJECT_URL/auth/v1/token?grant_type=refresh_token")
                .addHeader("apikey", ANON_KEY)
                .post("""{"refresh_token":${js(refresh)}}""".toRequestBody(MEDIA_JSON))
                .build()
            http.newCall(req).execute().use { resp ->
                when {
                    resp.code in 400..499 -> RefreshOutcome.InvalidToken
                    !resp.isSuccessful -> RefreshOutcome.NetworkFailure
                    else -> {
                        // Read only on success: an error reply may be a gateway's page, not JSON.
                        val json = JSONObject(resp.body?.string()?.ifBlank { null } ?: "{}")
                        val token = json.getString("access_token")
                        prefs?.edit {
                            putString("access_token", token)
                            putString("refresh_token", json.optString("refresh_token", refresh))
                        }
                        RefreshOutcome.Success(token)
                    }
                }
            }
        } catch (e: IOException) {
            RefreshOutcome.NetworkFailure
        } catch (e: JSONException) {
            AppLogger.w("SupabaseAuth", "refresh reply unreadable: ${e.message}")
            RefreshOutcome.InvalidToken
        }
    }

    /** The device and licence check: 401 → AuthError, no answer → NetworkError. */
    fun doVerifyRpc(token: String, deviceId: String): VerifyResult = try {
        val req = Request.Builder()
            .url("$PROJECT_URL/rest/v1/rpc/verify_device")
            .addHeader("apikey", ANON_KEY)
            .addHeader("Authorization", "Bearer $token")
            .post("""{"p_device_id":${js(deviceId)},"p_app_version":${js(APP_VERSION)}}""".toRequestBody(MEDIA_JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string()?.ifBlank { null } ?: "{}"
            when {
                resp.code == 401 -> VerifyResult.AuthError
                !resp.isSuccessful -> VerifyResult.NetworkError
                else -> {
                    val o = JSONObject(body)
                    if (o.optString("status") != "active") VerifyResult.DeviceInactive
                    else VerifyResult.Success(
                        validUntilMs = o.optLong("valid_until", 0L),
                        serverTimeMs = o.optLong("server_time", System.currentTimeMillis()),
                        licenseExpiresAtMs = parseIso8601ToMs(o.optString("license_expires_at", "")),
                        subscriptionStatus = o.optString("subscription_status", ""),
                        subscriptionPlan = o.optString("subscription_plan", ""),
                        dealerName = o.optString("dealer_name", ""),
                        kioskEnabled = o.optBoolean("kiosk_enabled", false),
                        fnbEnabled = o.optBoolean("fnb_enabled", false),
                        customerEnabled = o.optBoolean("customer_enabled", false),
                        hubEnabled = o.optBoolean("hub_enabled", false),
                        hubSeats = o.optInt("hub_seats", 0),
                        odsEnabled = o.optBoolean("ods_enabled", false),
                        serviceEnabled = o.optBoolean("service_enabled", false),
                        freeProductLimit = o.optInt("free_product_limit", 200),
                    )
                }
            }
        }
    } catch (e: IOException) {
        VerifyResult.NetworkError
    } catch (e: JSONException) {
        AppLogger.w("SupabaseAuth", "verify reply unreadable: ${e.message}")
        VerifyResult.NetworkError
    }

    /** Switches the business to [planId] in place (no checkout); the server answers the plan now in force. */
    suspend fun updateSubscription(planId: String, businessId: String): UpdateSubscriptionResult = withContext(Dispatchers.IO) {
        val token = getValidToken() ?: return@withContext UpdateSubscriptionResult.Error("Not authenticated")
        try {
            val req = Request.Builder()
                .url("$PROJECT_URL/functions/v1/update-subscription")
                .addHeader("apikey", ANON_KEY)
                .addHeader("Authorization", "Bearer $token")
                .post("""{"plan":${js(planId)},"business_id":${js(businessId)}}""".toRequestBody(MEDIA_JSON))
                .build()
            http.newCall(req).execute().use { resp ->
                val json = JSONObject(resp.body?.string()?.ifBlank { null } ?: "{}")
                if (resp.isSuccessful) UpdateSubscriptionResult.Success(json.optString("plan", planId))
                else UpdateSubscriptionResult.Error(json.optString("error", "Plan change failed (${resp.code})"))
            }
        } catch (e: Exception) {
            AppLogger.e("SupabaseAuth", "updateSubscription failed", e)
            UpdateSubscriptionResult.Error(e.message ?: "Unknown error")
        }
    }

    /** Clears the local session; the device id, role and pairings stay. */
    fun logout() {
        isLoggingOut = true
        try {
            prefs?.edit(commit = true) { clear() }
        } finally {
            isLoggingOut = false
        }
    }

    /** Ends the session on the server as well (best effort), then locally. */
    suspend fun signOut(activity: Activity) {
        val token = accessToken
        if (token != null) withContext(Dispatchers.IO) {
            runCatching {
                http.newCall(
                    Request.Builder().url("$PROJECT_URL/auth/v1/logout")
                        .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token")
                        .post("".toRequestBody(MEDIA_JSON)).build()
                ).execute().close()
            }
        }
        logout()
        AppLogger.i("SupabaseAuth", "Signed out from ${activity.javaClass.simpleName}")
    }

    // ── Device identity, role and pairing (kept apart from the session) ─────

    enum class DeviceRole { MAIN, SATELLITE, STANDALONE }

    /** A random id made once per install. */
    @Synchronized
    fun getOrCreateDeviceId(ctx: Context): String {
        val p = devicePrefs ?: ctx.applicationContext.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).also { devicePrefs = it }
        p.getString("device_id", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        p.edit(commit = true) { putString("device_id", id) }
        return id
    }

    private fun device(key: String): String? = devicePrefs?.getString(key, null)
    private fun setDevice(key: String, value: String?) {
        devicePrefs?.edit { if (value == null) remove(key) else putString(key, value) }
    }

    var deviceRole: DeviceRole
        get() = device("device_role")?.let { r -> DeviceRole.entries.firstOrNull { it.name == r } } ?: DeviceRole.STANDALONE
        set(value) = setDevice("device_role", value.name)
    @JvmName("deviceRoleNow") fun getDeviceRole(): DeviceRole = deviceRole
    @JvmName("deviceRoleSet") fun setDeviceRole(role: DeviceRole) { deviceRole = role }

    var deviceRoleConfirmed: Boolean
        get() = devicePrefs?.getBoolean("device_role_confirmed", false) ?: false
        set(value) { devicePrefs?.edit { putBoolean("device_role_confirmed", value) } }

    val isSatellite: Boolean get() = deviceRole == DeviceRole.SATELLITE
    @JvmName("isSatelliteNow") fun isSatellite(): Boolean = isSatellite

    var terminalName: String
        get() = device("terminal_name") ?: (Build.MODEL ?: "POS")
        set(value) = setDevice("terminal_name", value)
    @JvmName("terminalNameNow") fun getTerminalName(): String = terminalName
    @JvmName("terminalNameSet") fun setTerminalName(name: String) { terminalName = name }

    // Satellite side: the Main this terminal paired with.
    var pairedMainDeviceId: String?
        get() = device("paired_main_device_id")
        set(value) = setDevice("paired_main_device_id", value)
    @JvmName("pairedMainDeviceIdNow") fun getPairedMainDeviceId(): String? = pairedMainDeviceId

    var pairedMainSecret: String?
        get() = device("paired_main_secret")
        set(value) = setDevice("paired_main_secret", value)
    @JvmName("pairedMainSecretNow") fun getPairedMainSecret(): String? = pairedMainSecret

    /** "host:port" of the Main. */
    var pairedMainHostPort: String?
        get() = device("paired_main_host_port")
        set(value) = setDevice("paired_main_host_port", value)
    @JvmName("pairedMainHostPortNow") fun getPairedMainHostPort(): String? = pairedMainHostPort
    @JvmName("pairedMainHostPortSet") fun setPairedMainHostPort(hostPort: String?) { pairedMainHostPort = hostPort }

    fun clearSatellitePairing() {
        pairedMainDeviceId = null
        pairedMainSecret = null
        pairedMainHostPort = null
    }

    // Main side: paired terminals as one JSON map {deviceId: {secret, name}}.
    private fun pairedSatellites(): JSONObject =
        device("paired_satellites")?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()

    fun pairedSatelliteSecret(deviceId: String): String? =
        pairedSatellites().optJSONObject(deviceId)?.optString("secret")?.takeIf { it.isNotEmpty() }

    @Synchronized
    @Throws(JSONException::class)
    fun addPairedSatellite(deviceId: String, secret: String, name: String) {
        val all = pairedSatellites()
        all.put(deviceId, JSONObject().put("secret", secret).put("name", name))
        setDevice("paired_satellites", all.toString())
    }

    /** (id, name) of each paired terminal. */
    fun pairedSatelliteList(): List<Pair<String, String>> {
        val all = pairedSatellites()
        return all.keys().asSequence().map(pairedSatelliteLookup(all)).toList()
    }

    fun clearPairedSatellites() = setDevice("paired_satellites", null)

    // ── Result types ─────────────────────────────────────────────────────────

    sealed class LoginResult {
        data class Success(
            val email: String,
            val businessName: String,
            val licenseExpiresAtMs: Long,
            val subscriptionStatus: String,
            val subscriptionPlan: String,
            val dealerName: String,
            val businessAddress: String,
            val businessPhone: String,
            val businessRegNo: String,
            val barcodeSettingsJson: String,
            val posSettingsJson: String,
            val freeProductLimit: Int,
        ) : LoginResult()
        data class MultipleBusinesses(val email: String, val businesses: List<BusinessInfo>) : LoginResult()
        object DeviceNotRegistered : LoginResult()
        object DeviceLimitReached : LoginResult()
        data class Error(val message: String) : LoginResult()
    }

    data class BusinessInfo(val id: String, val name: String)

    data class BusinessActivationResult(
        val status: String = "success",
        val licenseExpiresAtMs: Long = 0L,
        val subscriptionStatus: String = "",
        val subscriptionPlan: String = "",
        val dealerName: String = "",
        val businessAddress: String = "",
        val businessPhone: String = "",
        val businessRegNo: String = "",
        val barcodeSettingsJson: String = "{}",
        val posSettingsJson: String = "{}",
        val freeProductLimit: Int = 200,
    )

    sealed class VerifyResult {
        data class Success(
            val validUntilMs: Long,
            val serverTimeMs: Long,
            val licenseExpiresAtMs: Long,
            val subscriptionStatus: String,
            val subscriptionPlan: String,
            val dealerName: String,
            val kioskEnabled: Boolean,
            val fnbEnabled: Boolean,
            val customerEnabled: Boolean,
            val hubEnabled: Boolean,
            val hubSeats: Int,
            val odsEnabled: Boolean,
            val serviceEnabled: Boolean,
            val freeProductLimit: Int,
        ) : VerifyResult()
        object DeviceInactive : VerifyResult()
        object NetworkError : VerifyResult()
        object AuthError : VerifyResult()
    }

    sealed class RefreshOutcome {
        data class Success(val token: String) : RefreshOutcome()
        object InvalidToken : RefreshOutcome()
        object NetworkFailure : RefreshOutcome()
    }

    sealed class CheckoutResult {
        data class Success(val url: String) : CheckoutResult()
        data class Done(val message: String) : CheckoutResult()
        data class Error(val message: String) : CheckoutResult()
    }

    data class RemotePlan(val id: String, val name: String, val price: String)

    sealed class FetchPlansResult {
        data class Success(val plans: List<RemotePlan>) : FetchPlansResult()
        data class Error(val message: String) : FetchPlansResult()
    }

    data class RemoteAddonPlan(
        val key: String,
        val name: String,
        val price: String,
        val period: String,
        val description: String,
        val perSeat: Boolean,
    )

    sealed class FetchAddonPlansResult {
        data class Success(val addons: List<RemoteAddonPlan>) : FetchAddonPlansResult()
        data class Error(val message: String) : FetchAddonPlansResult()
    }

    sealed class UpdateSubscriptionResult {
        data class Success(val plan: String) : UpdateSubscriptionResult()
        data class Error(val message: String) : UpdateSubscriptionResult()
    }
}
