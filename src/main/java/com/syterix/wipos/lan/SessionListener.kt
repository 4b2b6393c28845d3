/*
 * Drives one signed session between this satellite and its paired Main, sharing liveness and ping
 * state with the owner through the constructor refs. On open it sends a HELLO signed with the
 * pairing secret. A verified WELCOME from the expected Main marks the session welcomed, publishes
 * the socket and Connected state, syncs LanClock, and starts a pinger coroutine that measures
 * round-trip time and drops silent sockets. Verified *_RES replies complete waiters in
 * LanClient.pendingRequests, and close or failure completes ended so the owner knows the session
 * is over.
 */
package com.syterix.wipos.lan

import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.AppLogger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class SessionListener(
    private val secret: String,
    private val lastInbound: AtomicLong,
    private val welcomed: Ref.BooleanRef,
    private val pinger: Ref.ObjectRef<Job?>,
    private val pendingPing: AtomicReference<Pair<String, Long>?>,
    private val ended: CompletableDeferred<Unit>,
) : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                val hello = LanMessage.of("HELLO", JSONObject()
                    .put("deviceId", LanClient.selfDeviceId)
                    .put("name", SupabaseAuth.terminalName))
                webSocket.send(hello.encode(secret))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Once the client has been stopped, any further frame on this socket cancels it
                // instead of being processed.
                if (!LanClient.running) { webSocket.cancel(); return }
                // Every frame refreshes lastInbound, even one that fails to decode, and the pinger
                // uses this as its liveness clock.
                lastInbound.set(System.currentTimeMillis())
                val msg = LanMessage.decode(text) ?: return
                when (msg.type) {
                    "WELCOME" -> {
                        // An unsigned or wrongly signed WELCOME aborts the socket before any
                        // shared state changes.
                        if (!msg.verify(secret)) { webSocket.cancel(); return }
                        val mainId = msg.payload.optString("mainDeviceId")
                        val expected = SupabaseAuth.pairedMainDeviceId
                        if (!LanClient.isExpectedMain(expected, mainId)) {
                            AppLogger.w("LanClient", "WELCOME from unexpected Main '$mainId' (paired with '${SupabaseAuth.pairedMainDeviceId}') — refusing")
                            // Clearing running makes every later frame cancel its socket at the
                            // top of onMessage, and the Stopped state carries the reason text.
                            LanClient.running = false
                            LanClient._state.value = LanClient.State.Stopped(
                                "This till is paired to a different Main device. Re-pair it if the Main was replaced.")
                            webSocket.cancel()
                            return
                        }
                        welcomed.element = true
                        LanClient.activeSocket = webSocket
                        // A WELCOME without serverTime syncs the clock to 0.
                        LanClock.syncTo(msg.payload.optLong("serverTime", 0L))
                        LanClient._state.value = LanClient.State.Connected(mainId)
                        // Resetting lastInbound here means the pinger's first check measures from
                        // the moment of connection.
                        lastInbound.set(System.currentTimeMillis())
                        LanClient.appContext?.let { SatelliteSaleOutbox.requestFlush(it) }
                        // With the last frame at t=0, the checks at 5000 and 10000 ms pass, and at
                        // 15000 ms the 15000 ms gap exceeds 12000, so a silent Main is dropped
                        // after 12 to 17 seconds.
                        pinger.element = LanClient.scope.launch {
                            while (isActive) {
                                delay(5000L)
                                if (System.currentTimeMillis() - lastInbound.get() > 12000L) {
                                    AppLogger.w("LanClient", "no frames from Main for >12000ms — dropping socket")
                                    webSocket.cancel()
                                    return@launch
                                }
                                val corr = LanMessage.randomHex(4)
                                // Only the latest ping is tracked, so a PONG carrying an older
                                // correlation id fails the match below and is ignored.
                                pendingPing.set(corr to System.currentTimeMillis())
                                // rttMs is reported as -1 until the first round trip has been
                                // measured.
                                webSocket.send(
                                    LanMessage.of("PING", JSONObject().put("rttMs", LanClient._rttMs.value ?: -1L), corr)
                                        .encode(secret)
                                )
                            }
                        }
                    }
                    "PONG" -> {
                        val p = pendingPing.get() ?: return
                        if (msg.correlationId == p.first) {
                            // For a ping sent at 1000 ms and answered at 1042 ms, this records an
                            // RTT of 42 ms.
                            LanClient._rttMs.value = System.currentTimeMillis() - p.second
                            pendingPing.set(null)
                        }
                    }
                    "PING" -> webSocket.send(LanMessage.of("PONG", correlationId = msg.correlationId).encode(secret))
                    "CATALOG" -> {
                        if (!msg.verify(secret)) { AppLogger.w("LanClient", "dropped unsigned CATALOG frame"); return }
                        val gz = msg.payload.optString("gz")
                        // The catalog is applied in LanClient.scope rather than on the socket
                        // callback thread.
                        LanClient.scope.launch { LanClient.applyCatalog(gz) }
                    }
                    "BYE" -> {
                        AppLogger.w("LanClient", "Main sent BYE: ${msg.payload.optString("reason")}")
                        LanClient.running = false
                        // When the BYE carries no reason, the state falls back to "Unpaired by
                        // Main".
                        LanClient._state.value = LanClient.State.Stopped(msg.payload.optString("reason", "Unpaired by Main"))
                        webSocket.cancel()
                    }
                    "SESSION_OPEN_RES", "SALE_RES", "REFUND_RES", "CUSTOMER_UPSERT_RES", "CASH_RES", "SESSION_CLOSE_RES" -> {
                        if (msg.verify(secret)) {
                            // Responses that fail verification are dropped, which leaves their
                            // waiter pending. Removing the entry first means each correlation id
                            // completes at most once, and unknown ids are ignored.
                            LanClient.pendingRequests.remove(msg.correlationId)?.complete(msg)
                        }
                    }
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Main asked to close; cancel the socket instead of completing the close handshake.
                webSocket.cancel()
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // The guard lets whichever of onClosed or onFailure runs first end the session
                // without a second completion.
                if (!ended.isCompleted) ended.complete(Unit)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                AppLogger.w("LanClient", "session failure: ${t.message}")
                if (!ended.isCompleted) ended.complete(Unit)
            }
        }
