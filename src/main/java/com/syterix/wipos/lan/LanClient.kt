package com.syterix.wipos.lan

import android.content.Context
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.model.CatalogSnapshot
import com.syterix.wipos.model.RefundAck
import com.syterix.wipos.model.RefundRequest
import com.syterix.wipos.model.SaleAck
import com.syterix.wipos.model.SaleEnvelope
import com.syterix.wipos.model.lanJson
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.AppLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONObject

/**
 * Satellite-side LAN client. [startAutoConnect] discovers the paired Main over mDNS
 * (with a manual address fallback) and keeps a reconnect loop running.
 */
object LanClient {

    sealed class State {
        object Idle : State()
        object Connecting : State()
        data class Connected(val mainDeviceId: String) : State()
        data class Reconnecting(val attempt: Int) : State()
        data class Stopped(val reason: String) : State()
    }

    internal data class Ep(val host: String, val port: Int) {
        fun wsUrl(): String = if (host.contains(':')) "ws://[$host]:$port/" else "ws://$host:$port/"
    }

    private const val TAG = "LanClient"

    internal val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** Time of the last successfully applied catalog snapshot (0 = never). */
    private val _catalogAppliedAt = MutableStateFlow(0L)
    val catalogAppliedAt: StateFlow<Long> = _catalogAppliedAt.asStateFlow()

    /** Heartbeat RTT in ms. Null while no session is live. */
    internal val _rttMs = MutableStateFlow<Long?>(null)
    val rttMs: StateFlow<Long?> = _rttMs.asStateFlow()

    // Internal: the session and pairing listeners (SessionListener, PairWebSocketListener) read
    // and write these.
    @Volatile internal var selfDeviceId: String = ""
    @Volatile internal var appContext: Context? = null
    @Volatile private var repo: WiPosRepository? = null
    @Volatile private var settingsRepo: SettingsRepository? = null
    @Volatile internal var running = false
    private val catalogMutex = Mutex()

    internal val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var loopJob: Job? = null
    private var nsd: NsdHelper? = null
    @Volatile internal var activeSocket: WebSocket? = null
    @Volatile internal var resolved: Ep? = null

    // Replies awaited by correlation id.
    internal val pendingRequests = ConcurrentHashMap<String, CompletableDeferred<LanMessage>>()

    private val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .build()

    /**
     * Pairs with the Main described by [payload] (PAIR_REQ/PAIR_RES, see [PairWebSocketListener],
     * which stores the pairing); fails if Main does not answer within 15s. Returns Main's device id.
     */
    suspend fun pair(
        payload: LanUtils.PairingPayload,
        selfDeviceId: String,
        selfName: String
    ): Result<String> {
        // Only the first complete() takes effect, so a failure after PAIR_RES cannot overwrite the
        // result.
        val done = CompletableDeferred<Result<String>>()
        val ep = Ep(payload.host, payload.port)
        val ws = http.newWebSocket(
            Request.Builder().url(ep.wsUrl()).build(),
            PairWebSocketListener(payload, selfDeviceId, selfName, done)
        )
        val result = withTimeoutOrNull(15_000) { PairResultAwaiter(done)() }
            ?: Result.failure(Exception("Timed out contacting Main — check both devices are on the same WiFi."))
        // The listener closes the socket after PAIR_RES; on a timeout or failure it is dropped
        // here. The session socket is opened separately by the reconnect loop.
        if (result.isFailure) ws.cancel()
        return result
    }

    fun isConnected(): Boolean = _state.value is State.Connected

    /** Sends one request to Main and waits for the reply correlated by corrId. */
    private suspend fun request(
        reqType: String,
        payload: JSONObject,
        timeoutMs: Long = 6_000
    ): Result<LanMessage> {
        val secret = SupabaseAuth.getPairedMainSecret()
            ?: return Result.failure(IllegalStateException("not paired"))
        val ws = activeSocket ?: return Result.failure(IllegalStateException("not connected to Main"))
        val corr = LanMessage.randomHex(8)
        val deferred = CompletableDeferred<LanMessage>()
        // Registered before send() so a reply arriving before await() still finds its deferred.
        pendingRequests[corr] = deferred
        return try {
            ws.send(LanMessage.of(reqType, payload, correlationId = corr).encode(secret))
            val reply = withTimeoutOrNull(timeoutMs) { RequestResultAwaiter(deferred)() }
            when {
                reply == null -> Result.failure(TimeoutException("Main did not respond"))
                // Sentinel completed by runSession's cleanup when the socket drops mid-request.
                reply.type == "__DISCONNECTED__" ->
                    Result.failure(IllegalStateException("lost connection to Main"))
                else -> Result.success(reply)
            }
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // Removed on every path, including timeout, so a late reply finds no entry and is
            // dropped.
            pendingRequests.remove(corr)
        }
    }

    /** RPC with a server-side opId (idempotency) retried over reconnects until deadline. */
    private suspend fun idempotentRequest(
        reqType: String,
        payload: JSONObject,
        deadlineMs: Long = 20_000
    ): Result<LanMessage> {
        // One opId is generated per call and reused on every retry, so Main can recognise repeats
        // of the same operation.
        payload.put("opId", LanMessage.randomHex(8))
        val deadline = System.currentTimeMillis() + deadlineMs
        var last: Result<LanMessage> = Result.failure(IllegalStateException("not attempted"))
        var attempt = 0
        // If deadlineMs is zero or negative, no request is sent and the "not attempted" failure is
        // returned.
        while (System.currentTimeMillis() < deadline) {
            last = request(reqType, payload)
            // An ok=false reply is still a reply and counts as success here, so it ends the
            // retries; the callers' mapCatching turns ok=false into a failure.
            if (last.isSuccess) return last
            // Backoff of 400, 800, 1200, 1600 ms, then 2000 ms for every later attempt.
            attempt++
            delay(minOf(2_000L, 400L * attempt))
        }
        return last
    }

    /** Idempotent cash-drawer/cash-count movement via Main. */
    suspend fun recordCash(
        sessionId: Long, type: String, amount: Double, reason: String
    ): Result<Unit> {
        val payload = JSONObject()
            .put("sessionId", sessionId).put("type", type)
            .put("amount", amount).put("reason", reason)
        return idempotentRequest("CASH_REQ", payload).mapCatching {
            if (!it.payload.optBoolean("ok"))
                throw IllegalStateException(it.payload.optString("error", "cash movement rejected"))
        }
    }

    /** Idempotent session open via Main. Returns the authoritative session id. */
    suspend fun openSession(
        openedAt: Long, openingCash: Double, cashierName: String?,
        terminalId: String = "", terminalName: String = ""
    ): Result<Long> {
        val payload = JSONObject()
            .put("openedAt", openedAt).put("openingCash", openingCash)
            .put("cashierName", cashierName).put("terminalId", terminalId)
            .put("terminalName", terminalName)
        return idempotentRequest("SESSION_OPEN_REQ", payload).mapCatching {
            val p = it.payload
            if (!p.optBoolean("ok"))
                throw IllegalStateException(p.optString("error", "session open rejected"))
            // getLong throws when sessionId is absent; mapCatching turns that into a failure.
            p.getLong("sessionId")
        }
    }

    /** Idempotent cut-off close via Main. */
    suspend fun closeSession(session: CounterSession): Result<Unit> {
        val payload = JSONObject()
            .put("session", lanJson.encodeToString(
                CounterSession.serializer(), session))
        return idempotentRequest("SESSION_CLOSE_REQ", payload).mapCatching {
            if (!it.payload.optBoolean("ok"))
                throw IllegalStateException(it.payload.optString("error", "session close rejected"))
        }
    }

    /** Customer upsert via Main (single attempt). */
    suspend fun upsertCustomer(phone: String, name: String?, remark: String? = null): Result<Unit> {
        val payload = JSONObject()
            .put("phone", phone).put("name", name ?: JSONObject.NULL)
            .put("remark", remark ?: JSONObject.NULL)
        return request("CUSTOMER_UPSERT_REQ", payload).mapCatching {
            if (!it.payload.optBoolean("ok"))
                throw IllegalStateException(it.payload.optString("error", "customer upsert rejected"))
        }
    }

    /**
     * Refund over the LAN, retried with the same body until [deadlineMs] passes.
     */
    suspend fun completeRefund(
        req: RefundRequest,
        deadlineMs: Long = 12_000
    ): Result<RefundAck> {
        val payload = JSONObject(req.toJson())
        val deadline = System.currentTimeMillis() + deadlineMs
        var attempt = 0
        // The first attempt always runs, even when deadlineMs is zero or negative.
        var last = request("REFUND_REQ", payload)
        // The deadline is checked only before the delay, so one last attempt can start after it
        // has passed.
        while (last.isFailure && System.currentTimeMillis() < deadline) {
            attempt++
            delay(minOf(2_000L, 400L * attempt))
            last = request("REFUND_REQ", payload)
        }
        return last.map {
            RefundAck.fromJson(it.payload.toString())
        }
    }

    /**
     * Sale via Main, retried with the same body until [deadlineMs] passes.
     */
    suspend fun completeSale(
        env: SaleEnvelope,
        deadlineMs: Long = 12_000
    ): Result<SaleAck> {
        val payload = JSONObject(env.toJson())
        val deadline = System.currentTimeMillis() + deadlineMs
        var attempt = 0
        var last = request("SALE_REQ", payload)
        while (last.isFailure && System.currentTimeMillis() < deadline) {
            attempt++
            delay(minOf(2_000L, 400L * attempt))
            last = request("SALE_REQ", payload)
        }
        return last.map { SaleAck.fromJson(it.payload.toString()) }
    }

    /**
     * True when [welcomeMainId] is non-blank and is the Main we're paired to
     * (any Main is accepted while no paired id is recorded).
     */
    internal fun isExpectedMain(pairedMainId: String?, welcomeMainId: String): Boolean =
        welcomeMainId.isNotBlank() && (pairedMainId.isNullOrBlank() || pairedMainId == welcomeMainId)

    /**
     * Begin LAN auto-connection toward the paired Main. Does nothing if already running or if
     * this device is not a paired Satellite. Seeds the endpoint from the cached address, starts
     * an mDNS browse filtered to this business and runs the reconnect loop.
     */
    fun startAutoConnect(appCtx: Context) {
        if (running) return
        if (SupabaseAuth.getPairedMainSecret() == null ||
            SupabaseAuth.getDeviceRole() != SupabaseAuth.DeviceRole.SATELLITE) {
            AppLogger.w(TAG, "startAutoConnect ignored — not a paired Satellite")
            return
        }
        running = true
        appContext = appCtx.applicationContext
        selfDeviceId = SupabaseAuth.getOrCreateDeviceId(appCtx)
        val db = WiPosDatabase.getInstance(appCtx.applicationContext)
        repo = WiPosRepository(db)
        settingsRepo = SettingsRepository(appCtx.applicationContext)

        // Seed from the cached pairing address.
        SupabaseAuth.getPairedMainHostPort()?.let { hp ->
            val host = hp.substringBeforeLast(':')
            val port = hp.substringAfterLast(':').toIntOrNull() ?: 8899
            resolved = Ep(host, port)
        }

        val bizFilter = SupabaseAuth.getBusinessId()?.let { NsdHelper.instanceName(it) }
        val n = NsdHelper(appCtx)
        // Each mDNS resolve overwrites the endpoint; it is used from the next connect attempt
        // onward.
        n.startDiscovery(bizFilter) { host, port ->
            ResolvedEndpointSetter(host, port)
            AppLogger.i(TAG, "mDNS resolved Main at $host:$port")
        }
        nsd = n

        loopJob = scope.launch { AutoConnectLoop(this) }
    }

    /** Stop discovery and the reconnect loop; drop the live socket. */
    fun stop() {
        running = false
        nsd?.stopDiscovery(); nsd = null
        // runSession runs inside loopJob, so cancelling it aborts ended.await() and the finally
        // block closes the socket.
        loopJob?.cancel(); loopJob = null
        LanClock.reset()
        _state.value = State.Idle
    }

    /** Manual address fallback: override the resolved endpoint and reconnect. */
    fun setManualMainAddress(appCtx: Context, host: String, port: Int) {
        SupabaseAuth.setPairedMainHostPort("$host:$port")
        resolved = Ep(host, port)
        // Cancelling the live socket ends the current session, and the loop then reconnects to the
        // new endpoint.
        if (running) activeSocket?.cancel() else startAutoConnect(appCtx)
        AppLogger.i(TAG, "manual Main address set to $host:$port")
    }

    internal suspend fun connectLoop() {
        var attempt = 0
        while (running && scope.isActive) {
            val ep = resolved
            // Until mDNS or a manual address supplies an endpoint, the loop polls every second
            // without changing state.
            if (ep == null) {
                delay(1_000)
                continue
            }
            _state.value = if (attempt == 0) State.Connecting else State.Reconnecting(attempt)
            val sessionStart = System.currentTimeMillis()
            val reachedConnected = runSession(ep)
            if (!running) break
            // Reset the backoff counter once a session stayed up for at least 30s.
            val stable = reachedConnected &&
                (System.currentTimeMillis() - sessionStart) >= 30_000
            if (stable) attempt = 0 else attempt++
            // Exponential backoff capped at 15s.
            delay(minOf(15_000L, 1_000L * (1 shl minOf(attempt, 4))))
        }
    }

    /**
     * Runs one WebSocket session (HELLO/WELCOME, heartbeat, replies and catalogue: see
     * [SessionListener]) until it ends. Returns true if Main welcomed this device.
     */
    private suspend fun runSession(ep: Ep): Boolean {
        val secret = SupabaseAuth.getPairedMainSecret() ?: return false
        val ended = CompletableDeferred<Unit>()
        val welcomed = Ref.BooleanRef()
        val pinger = Ref.ObjectRef<Job?>()
        // Starts at "now", so the watchdog gives a fresh socket a full 12s before judging it dead.
        val lastInbound = AtomicLong(System.currentTimeMillis())
        // Single-slot RTT correlator: at most one PING outstanding.
        val pendingPing = AtomicReference<Pair<String, Long>?>(null)

        val request = Request.Builder().url(ep.wsUrl()).build()
        val ws = http.newWebSocket(
            request, SessionListener(secret, lastInbound, welcomed, pinger, pendingPing, ended)
        )
        try {
            ended.await()
        } finally {
            pinger.element?.cancel()
            ws.cancel()
            // Cleared only if it still points at this session's socket.
            if (activeSocket === ws) activeSocket = null
            _rttMs.value = null
            // Fail every in-flight request instead of leaving it to its timeout.
            pendingRequests.values.toList().forEach { it.complete(LanMessage.of("__DISCONNECTED__")) }
            pendingRequests.clear()
        }
        return welcomed.element
    }

    /** Apply an inbound Main catalog snapshot to this device's Room DB. */
    internal suspend fun applyCatalog(gzipB64: String) {
        // Does nothing until startAutoConnect has set up the repositories.
        val r = repo ?: return
        val sr = settingsRepo ?: return
        // The mutex serialises snapshots, so two overlapping CATALOG messages are applied one
        // after the other.
        catalogMutex.withLock {
            try {
                val snapshot = CatalogSnapshot.fromGzipBase64(gzipB64)
                r.applyCatalogSnapshot(snapshot)
                // POS and barcode settings replicate with the catalog.
                sr.applyCloudPosSettings(snapshot.posSettingsJson)
                sr.applyCloudBarcodeSettings(snapshot.barcodeSettingsJson)
                // Only updated after a full apply; on failure the previous timestamp stays.
                _catalogAppliedAt.value = System.currentTimeMillis()
                AppLogger.i(TAG, "catalog applied: ${snapshot.products.size} products")
            } catch (e: Exception) {
                AppLogger.e(TAG, "catalog apply failed: ${e.message}", e)
            }
        }
    }
}
