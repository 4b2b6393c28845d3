package com.syterix.wipos.lan

import com.syterix.wipos.util.AppLogger
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoWSD
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * LAN Hub server — runs on Main POS to accept terminal connections.
 * One instance, multiple terminals, with terminal connection-tracking and pairing.
 *
 * The caller supplies a [requestHandler] that runs the Main POS logic for each
 * terminal request, returning the response payload as a JSON string.
 */
class HubServer(
    port: Int,
    private val mainDeviceId: String,
    /**
     * This counter's business-account identifier. A joining terminal must send
     * the same one; a different value means it is logged into a different
     * account and the join is refused. Empty disables the check.
     */
    private val businessId: String = "",
    private val pairingStore: PairingStore = SupabaseAuthPairingStore,
    /** Resolves the current catalog payload — invoked when a terminal connects
     *  so it gets the catalog from the hub right away. Null = don't push on connect. */
    private val catalogProvider: (suspend () -> String)? = null,
    private val requestHandler: HubRequestHandler? = null,
    /** Returns the maximum number of counters allowed (the purchased seat
     *  count), or <= 0 for unlimited. Enforced at PAIR time so a terminal
     *  can't join once all seats are in use. A provider (not a value), so it is
     *  read again on every new-terminal PAIR and checked against the store's
     *  current paired count; re-pairing an already-paired device is always allowed. */
    private val seatLimit: () -> Int = { 0 },
) : NanoWSD(port) {

    // SupervisorJob keeps one failing request or catalog push from cancelling the other coroutines
    // in the scope.
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** A connected terminal as the dashboard panel sees it. */
    data class Terminal(
        val deviceId: String,
        val name: String,
        val connectedSince: Long,
        /** Last time any frame arrived from this terminal (ping/pong/message). */
        val lastSeen: Long,
        /** Last measured round-trip (ms), or null if none yet. */
        val rttMs: Long? = null,
    )

    // Keyed by deviceId. Sockets are only added in bindAuthed, so connections that are still
    // unauthed never appear here or receive broadcasts.
    private val sockets = ConcurrentHashMap<String, HubSocket>()

    /** Live connected terminals, driven by connect/disconnect — the panel observes this. */
    private val _terminals = MutableStateFlow<List<Terminal>>(emptyList())
    val terminals: StateFlow<List<Terminal>> = _terminals.asStateFlow()

    // Stop the request-handling scope with the server (each request job is a child).
    override fun stop() {
        // The scope is cancelled first; afterwards any launch from this instance (catalog push,
        // request) starts already cancelled and never runs its body.
        scope.cancel()
        super.stop()
    }

    /**
     * Build the CATALOG frame the hub fans out to terminals: the base64 payload
     * in a `gz` field.
     */
    internal fun catalogFrame(payloadB64: String): LanMessage =
        LanMessage.of("CATALOG", JSONObject().put("gz", payloadB64))

    /** Broadcast the gzipped catalog to every connected, authed terminal. */
    fun broadcast(payloadB64: String) {
        // Takes a snapshot of authed sockets and skips building the frame when none are connected.
        val targets = sockets.values.filter { it.authed }
        if (targets.isEmpty()) return
        val msg = catalogFrame(payloadB64)
        targets.forEach { it.send(msg) }
    }

    private fun publish() {
        // Lists only authed sockets with a deviceId, sorted by name case-insensitively.
        _terminals.value = sockets.values
            .filter { it.authed && it.deviceId != null }
            .map { Terminal(it.deviceId!!, it.terminalName, it.connectedSince, it.lastSeen, it.lastRttMs) }
            .sortedBy { it.name.lowercase() }
    }

    /** Drop a terminal's connection immediately (after a remote unpair), so it
     *  is cut off the hub without waiting for its next reconnect attempt. */
    fun disconnect(deviceId: String) {
        sockets[deviceId]?.let {
            try {
                // Closing runs this socket's onClose, which removes it from sockets and
                // republishes the list.
                it.close(NanoWSD.WebSocketFrame.CloseCode.NormalClosure, "unpaired", false)
            } catch (_: IOException) { }
        }
    }

    override fun openWebSocket(handshake: NanoHTTPD.IHTTPSession): WebSocket =
        HubSocket(handshake)

    inner class HubSocket(handshake: NanoHTTPD.IHTTPSession) : WebSocket(handshake) {

        // These fields are volatile because they are written on the socket thread and read from IO
        // coroutines, broadcast and publish.
        @Volatile var deviceId: String? = null
        @Volatile var secret: String? = null
        @Volatile var terminalName: String = "Terminal"
        @Volatile var authed = false
        val connectedSince = System.currentTimeMillis()

        /** Wall-clock time of the last frame received (ping, pong, or any message). */
        @Volatile var lastSeen = connectedSince
        /** Latest round-trip time in ms reported by the terminal, or null until one arrives. */
        @Volatile var lastRttMs: Long? = null

        // Nothing is registered on open. The socket joins sockets only after a valid PAIR_REQ or
        // HELLO.
        override fun onOpen() { /* wait for a valid handshake before trusting */ }

        override fun onClose(code: WebSocketFrame.CloseCode?, reason: String?, initiatedByRemote: Boolean) {
            // Two-argument remove only drops the entry if it still maps to this socket, so a
            // superseded socket closing late never evicts the replacement bound under the same
            // deviceId.
            deviceId?.let { sockets.remove(it, this) }
            publish()
            AppLogger.i(TAG, "socket closed (${deviceId ?: "unauthed"}): $reason")
        }

        override fun onMessage(message: WebSocketFrame) {
            // Any inbound frame counts as liveness — a terminal streaming its usual
            // traffic resets lastSeen, so the panel only flags genuine silence.
            lastSeen = System.currentTimeMillis()

            // Parse FIRST so any structural problem (non-text frame OR malformed JSON) closes
            // gracefully. textPayload throws for binary/continuation frames → close, not crash.
            val raw = try { message.textPayload } catch (_: Exception) {
                // A frame that is not text is refused outright instead of being passed to the
                // decoder.
                closeQuietly(WebSocketFrame.CloseCode.ProtocolError, "non-text frame"); return
            }
            val msg = LanMessage.decode(raw) ?: run {
                closeQuietly(WebSocketFrame.CloseCode.ProtocolError, "bad frame")
                return
            }

            // Until a handshake succeeds, only PAIR_REQ or HELLO is accepted. Any other type
            // closes the socket with ProtocolError.
            if (!authed) {
                handleHandshake(msg)
                return
            }
            // Authed path — verify secret + freshness before any handler.
            if (secret == null || !msg.verify(secret!!) || !msg.isFresh()) {
                closeQuietly(WebSocketFrame.CloseCode.PolicyViolation, "bad or stale signature")
                return
            }
            when (msg.type) {
                "SESSION_OPEN_REQ" -> handleRequest(msg, "SESSION_OPEN_RES") {
                    requestHandler!!.handleSessionOpen(it)
                }
                "SALE_REQ" -> handleRequest(msg, "SALE_RES") {
                    requestHandler!!.handleSale(it)
                }
                "REFUND_REQ" -> handleRequest(msg, "REFUND_RES") {
                    requestHandler!!.handleRefund(it)
                }
                "CUSTOMER_UPSERT_REQ" -> handleRequest(msg, "CUSTOMER_UPSERT_RES") {
                    requestHandler!!.handleCustomerUpsert(it)
                }
                // Liveness + RTT: a terminal PING may carry its last measured rttMs,
                // which is recorded, and gets a PONG echoing its correlationId. A PONG
                // from the other end is just an acknowledgement; touching lastSeen
                // above is the whole point.
                "PING" -> {
                    // The -1 default means a PING without rttMs leaves the previous measurement
                    // unchanged. Only values of zero or more are recorded.
                    msg.payload.optLong("rttMs", -1L).let { if (it >= 0) lastRttMs = it }
                    send(LanMessage.of("PONG", correlationId = msg.correlationId))
                }
                "PONG" -> { /* ack; lastSeen already updated */ }
                "CASH_REQ" -> handleRequest(msg, "CASH_RES") {
                    requestHandler!!.handleCash(it)
                }
                "SESSION_CLOSE_REQ" -> handleRequest(msg, "SESSION_CLOSE_RES") {
                    requestHandler!!.handleSessionClose(it)
                }
                else -> AppLogger.w(TAG, "unhandled authed frame: ${msg.type}")
            }
            // Republished after every authed frame so the panel sees the fresh lastSeen and
            // lastRttMs. Request replies are sent later from the scope.
            publish()
        }

        override fun onPong(pong: WebSocketFrame) {
            // NanoWSD keepalive pong — treat as liveness.
            lastSeen = System.currentTimeMillis()
        }

        override fun onException(exception: IOException) {
            AppLogger.w(TAG, "socket exception (${deviceId ?: "unauthed"}): ${exception.message}")
        }

        // --- pairing handshake ---

        private fun handleHandshake(msg: LanMessage) {
            when (msg.type) {
                "PAIR_REQ" -> {
                    val tok = msg.payload.optString("token")
                    val deviceId = msg.payload.optString("deviceId")
                    // A blank or missing name falls back to "Terminal", matching the field
                    // default.
                    val name = msg.payload.optString("name").ifBlank { "Terminal" }
                    // Business gate: refuse a terminal whose business account doesn't
                    // match this Main's. If this Main's id is empty there is nothing
                    // to compare, so allow — the token check still gates the join.
                    val theirBiz = msg.payload.optString("b")
                    if (businessId.isNotEmpty() && theirBiz != businessId) {
                        val res = LanMessage.of("PAIR_RES",
                            JSONObject().put("ok", false)
                                .put("error", "That terminal is signed in to a different business account."))
                        // Unsigned because the joining terminal does not yet hold a pairing
                        // secret.
                        sendUnsigned(res)
                        closeQuietly(WebSocketFrame.CloseCode.PolicyViolation, "business mismatch")
                        AppLogger.w(TAG, "rejected PAIR_REQ from $deviceId — business mismatch")
                        return
                    }
                    // Seat enforcement: only a NEW counter counts against the purchased
                    // seats — re-pairing an already-paired device must always succeed, so
                    // existing counters can reconnect no matter how many are paired. A
                    // blank deviceId skips this check; it is refused by the pairing step below.
                    val cap = seatLimit()
                    if (cap > 0 && deviceId.isNotBlank()) {
                        val paired = pairingStore.pairedDeviceIds()
                        val isNew = deviceId !in paired
                        // Example: cap 3 with A, B and C paired refuses new device D, but a
                        // re-pair from A passes because A is already in the set.
                        if (isNew && paired.size >= cap) {
                            // The message says "seat" when cap is 1 and "seats" otherwise.
                            val res = LanMessage.of("PAIR_RES",
                                JSONObject().put("ok", false)
                                    .put("error",
                                        "All $cap counter seat${if (cap == 1) "" else "s"} are in use. " +
                                            "Add a seat in the WiPOS Dashboard (Add-ons → Multi-Counter Hub) " +
                                            "to connect another counter."))
                            sendUnsigned(res)
                            closeQuietly(WebSocketFrame.CloseCode.PolicyViolation, "seat limit reached")
                            AppLogger.w(TAG, "rejected PAIR_REQ from $deviceId — seat limit $cap reached (${paired.size} paired)")
                            return
                        }
                    }
                    // The business and seat checks run before PairingTokens.consume, so a refused
                    // join never reaches it. A blank deviceId short-circuits before consume as
                    // well.
                    if (deviceId.isNotBlank() && PairingTokens.consume(tok)) {
                        val newSecret = LanMessage.randomHex(32)
                        pairingStore.putPairing(deviceId, newSecret, name)
                        bindAuthed(deviceId, name, newSecret)
                        val res = LanMessage.of("PAIR_RES",
                            JSONObject().put("ok", true).put("secret", newSecret).put("mainDeviceId", mainDeviceId))
                        // Also sent unsigned: it carries the secret the terminal will sign with
                        // from now on, and it cannot verify anything before reading it.
                        sendUnsigned(res)
                        AppLogger.i(TAG, "paired new terminal: $name ($deviceId)")
                    } else {
                        val res = LanMessage.of("PAIR_RES",
                            JSONObject().put("ok", false).put("error", "Pairing code expired — show a new one on Main."))
                        sendUnsigned(res)
                        closeQuietly(WebSocketFrame.CloseCode.PolicyViolation, "bad token")
                    }
                }
                "HELLO" -> {
                    val deviceId = msg.payload.optString("deviceId")
                    val name = msg.payload.optString("name").ifBlank { "Terminal" }
                    val known = pairingStore.secretFor(deviceId)
                    // A blank deviceId, an unknown device (null secret) or a bad signature all
                    // fall through to BYE.
                    if (deviceId.isNotBlank() && known != null && msg.verify(known)) {
                        // Signature is the trust gate (proves the terminal knows
                        // its pairing secret). Freshness is NOT enforced here: a
                        // terminal with a skewed clock is only logged and accepted.
                        // The WELCOME reply carries serverTime, so the terminal can
                        // realign its clock for subsequent signed messages.
                        if (!msg.isFresh()) {
                            // The skew is in whole seconds from integer division, e.g. 90500 ms
                            // gives 90. It is negative when the terminal's clock runs ahead.
                            AppLogger.w(TAG, "clock-skewed HELLO from $deviceId (~${(LanClock.now() - msg.timestamp) / 1000}s off) — accepting; it will realign from WELCOME.serverTime")
                        }
                        bindAuthed(deviceId, name, known)
                        val res = LanMessage.of("WELCOME",
                            JSONObject().put("mainDeviceId", mainDeviceId).put("serverTime", System.currentTimeMillis()))
                        // Signed with the known secret, which bindAuthed has just stored on this
                        // socket.
                        send(res)
                        AppLogger.i(TAG, "terminal reconnected: $name ($deviceId)")
                    } else {
                        val bye = LanMessage.of("BYE",
                            JSONObject().put("reason", "This terminal is not paired with this Main."))
                        // No secret is bound on this socket, so the refusal can only go out
                        // unsigned.
                        sendUnsigned(bye)
                        closeQuietly(WebSocketFrame.CloseCode.PolicyViolation, "unpaired")
                    }
                }
                else -> closeQuietly(WebSocketFrame.CloseCode.ProtocolError, "expected handshake")
            }
        }

        private fun bindAuthed(deviceId: String, name: String, sharedSecret: String) {
            // All fields are volatile and authed is written last, so a thread that sees authed
            // true in broadcast or publish also sees deviceId, name and secret.
            this.deviceId = deviceId
            this.terminalName = name
            this.secret = sharedSecret
            this.authed = true
            // Evict any previous socket for the same terminal (reconnect after drop),
            // so we never broadcast to a dead connection or leak the old handle.
            val previous = sockets.put(deviceId, this)
            // The old socket is closed after the map already holds this one, so its onClose
            // remove(id, previous) is a no-op and the new connection stays registered.
            if (previous != null && previous !== this) {
                try { previous.close(WebSocketFrame.CloseCode.NormalClosure, "superseded", false) } catch (_: IOException) {}
            }
            publish()
            // The terminal just joined — give it the catalog now (asynchronously).
            pushCatalogSoon()
        }

        /** Push the current catalog to THIS terminal on connect.
         *  No-op if the hub has no catalogProvider. */
        private fun pushCatalogSoon() {
            val provider = catalogProvider ?: return
            scope.launch {
                try {
                    val payload = provider()
                    // Signed with this socket's secret and sent only to this terminal, unlike
                    // broadcast.
                    send(catalogFrame(payload))
                } catch (e: Exception) {
                    AppLogger.w(TAG, "catalog push on connect failed for $deviceId: ${e.message}")
                }
            }
        }

        /**
         * Handle a signed, fresh inbound request by running it through [handler]
         * off the WebSocket thread, then replying with [resType] echoing the
         * request's correlationId. Failures are answered with an error payload.
         */
        private fun handleRequest(req: LanMessage, resType: String, handler: suspend (String) -> String) {
            scope.launch {
                // requestHandler is a val checked here before the dispatch lambda runs, so the
                // `!!` in those lambdas is only reached with a non-null handler.
                val rh = requestHandler
                val resultJson = if (rh == null) {
                    """{"ok":false,"error":"hub has no request handler"}"""
                } else try {
                    handler(req.payload.toString())
                } catch (e: Exception) {
                    // The fallback error text goes through JSONObject.quote so resultJson stays
                    // valid JSON for the parse below.
                    AppLogger.e(TAG, "${req.type} handler failed: ${e.message}", e)
                    """{"ok":false,"error":${JSONObject.quote(e.message ?: "handler error")}}"""
                }
                send(LanMessage.of(resType, JSONObject(resultJson), correlationId = req.correlationId))
            }
        }

        /** Send a signed frame to this terminal. */
        fun send(msg: LanMessage) {
            try { send(msg.encode(secret)) } catch (e: IOException) {
                AppLogger.w(TAG, "send failed to $deviceId: ${e.message}")
            }
        }

        /** Send an unsigned frame (used during handshake before/as auth changes). */
        private fun sendUnsigned(msg: LanMessage) {
            try { send(msg.encode(null)) } catch (_: IOException) {}
        }

        private fun closeQuietly(code: WebSocketFrame.CloseCode, reason: String) {
            try { close(code, reason, false) } catch (_: IOException) {}
        }
    }

    companion object { private const val TAG = "HubServer" }
}
