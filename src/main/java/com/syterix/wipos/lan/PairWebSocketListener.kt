/*
 * Runs the satellite side of a one-shot pairing handshake over a WebSocket. On open it sends a
 * PAIR_REQ built from the pairing payload. The first PAIR_RES either stores the Main's id, secret
 * and host:port in SupabaseAuth and switches this device to SATELLITE, or records a failure. The
 * outcome goes into the shared CompletableDeferred, which a PairResultAwaiter can wrap and await.
 */
package com.syterix.wipos.lan

import com.syterix.wipos.supabase.SupabaseAuth
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class PairWebSocketListener(
    private val payload: LanUtils.PairingPayload,
    private val selfDeviceId: String,
    private val selfName: String,
    private val done: CompletableDeferred<Result<String>>,
) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        val req = LanMessage.of("PAIR_REQ", JSONObject()
            .put("token", payload.token)
            .put("deviceId", selfDeviceId)
            .put("name", selfName)
            .put("b", SupabaseAuth.businessId ?: ""))
        // No shared secret exists before pairing, so the request is encoded with null rather than
        // a signing secret.
        webSocket.send(req.encode(null))
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val msg = LanMessage.decode(text) ?: return
        if (msg.type != "PAIR_RES") return
        if (msg.payload.optBoolean("ok")) {
            val secret = msg.payload.optString("secret")
            val mainDeviceId = msg.payload.optString("mainDeviceId")
            // optString yields an empty string for missing keys, so an ok response lacking either
            // field counts as malformed here.
            if (secret.isEmpty() || mainDeviceId.isEmpty()) {
                done.complete(Result.failure(Exception("Malformed pairing response")))
            } else {
                SupabaseAuth.pairedMainDeviceId = mainDeviceId
                SupabaseAuth.pairedMainSecret = secret
                SupabaseAuth.pairedMainHostPort = "${payload.host}:${payload.port}"
                SupabaseAuth.deviceRole = SupabaseAuth.DeviceRole.SATELLITE
                LanClient.resolved = LanClient.Ep(payload.host, payload.port)
                done.complete(Result.success(mainDeviceId))
            }
        } else {
            done.complete(Result.failure(Exception(msg.payload.optString("error", "Main rejected the pairing code"))))
        }
        // The socket is closed after any PAIR_RES, accepted or rejected; other frame types leave
        // it open.
        webSocket.close(1000, "paired")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // A failure arriving after a PAIR_RES has already settled the result is ignored, so a
        // finished pairing is not turned into an error.
        if (!done.isCompleted) done.complete(Result.failure(t))
    }
}
