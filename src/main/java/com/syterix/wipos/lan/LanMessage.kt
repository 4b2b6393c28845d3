/*
 * Builds, signs, parses and checks the JSON envelopes exchanged over the LAN link. encode
 * serializes the payload once, signs the canonical string with HMAC-SHA256 when a secret is given,
 * and wraps everything in the envelope. decode reverses this and keeps the received payload text,
 * so verify recomputes the signature over exactly those characters. isFresh compares the timestamp
 * with LanClock, so the clock offset affects both sides.
 */
package com.syterix.wipos.lan

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Envelope format:
 *
 * ```json
 * { "t": "SALE_REQ", "c": "<correlation>", "ts": <epochMs>,
 *   "d": "<payload json>", "sig": "<hmac hex>" }
 * ```
 *
 * Signature is HMAC-SHA256 over `"t|c|ts|d"`; it is left empty when no
 * secret is given.
 */
data class LanMessage(
    val type: String,
    val correlationId: String = "",
    val timestamp: Long = LanClock.now(),
    val payload: JSONObject = JSONObject(),
    val sig: String = "",
    /** Payload text as received; populated by [decode] and used by [verify] when present. */
    val rawPayload: String = ""
) {
    object Type {
        const val HELLO = "HELLO"
        const val WELCOME = "WELCOME"
        const val PAIR_REQ = "PAIR_REQ"
        const val PAIR_RES = "PAIR_RES"
        const val CATALOG = "CATALOG"
        const val SALE_REQ = "SALE_REQ"
        const val SALE_RES = "SALE_RES"
        const val REFUND_REQ = "REFUND_REQ"
        const val REFUND_RES = "REFUND_RES"
        const val SESSION_OPEN_REQ = "SESSION_OPEN_REQ"
        const val SESSION_OPEN_RES = "SESSION_OPEN_RES"
        const val SESSION_CLOSE_REQ = "SESSION_CLOSE_REQ"
        const val SESSION_CLOSE_RES = "SESSION_CLOSE_RES"
        const val CASH_REQ = "CASH_REQ"
        const val CASH_RES = "CASH_RES"
        const val CUSTOMER_UPSERT_REQ = "CUSTOMER_UPSERT_REQ"
        const val CUSTOMER_UPSERT_RES = "CUSTOMER_UPSERT_RES"
        const val PING = "PING"
        const val PONG = "PONG"
        const val BYE = "BYE"
    }

    fun encode(secret: String?): String {
        // The payload is serialized once so the signed text and the sent "d" field are the same
        // string.
        val rawPayload = payload.toString()
        val canonical = canonical(type, correlationId, timestamp, rawPayload)
        val signature = if (secret.isNullOrEmpty()) "" else hmac(secret, canonical)
        val envelope = JSONObject()
        envelope.put("t", type)
        envelope.put("c", correlationId)
        envelope.put("ts", timestamp)
        envelope.put("d", rawPayload)
        envelope.put("sig", signature)
        return envelope.toString()
    }

    fun verify(secret: String): Boolean {
        // An unsigned message never verifies, even though encode with no secret produces an empty
        // signature.
        if (sig.isEmpty()) return false
        // Prefers the text as received, because serializing a parsed JSONObject again need not
        // give the same characters, and any difference would change the HMAC.
        val raw = rawPayload.ifEmpty { payload.toString() }
        val canonical = canonical(type, correlationId, timestamp, raw)
        val expected = hmac(secret, canonical)
        return constantTimeEquals(expected, sig)
    }

    fun isFresh(windowMs: Long = 2 * 60_000L): Boolean {
        // The difference is taken as an absolute value, so timestamps ahead of the local clock
        // count too. With now 1,000,000 and timestamp 880,000 the delta is 120,000, which is
        // exactly the default window and so is fresh; one millisecond older is not.
        val delta = kotlin.math.abs(LanClock.now() - timestamp)
        return delta <= windowMs
    }

    companion object {
        private val rng = SecureRandom()

        fun decode(raw: String): LanMessage? {
            return try {
                val env = JSONObject(raw)
                // A missing "d" becomes "{}", while a missing "t" or malformed JSON throws and
                // ends in null below.
                val payloadRaw = env.optString("d", "{}")
                LanMessage(
                    type = env.getString("t"),
                    correlationId = env.optString("c", ""),
                    timestamp = env.optLong("ts", 0),
                    payload = JSONObject(payloadRaw),
                    sig = env.optString("sig", ""),
                    rawPayload = payloadRaw
                )
            } catch (_: Exception) {
                null
            }
        }

        /**
         * The timestamp comes from the default LanClock.now(), so messages built here carry the
         * synced clock.
         */
        fun of(type: String, payload: JSONObject = JSONObject(), correlationId: String = ""): LanMessage =
            LanMessage(
                type = type,
                correlationId = correlationId,
                payload = payload
            )

        /** Returns [bytes] random bytes as lowercase hex. */
        fun randomHex(bytes: Int): String {
            val b = ByteArray(bytes)
            rng.nextBytes(b)
            // Each byte gives two hex characters, so randomHex(8) returns 16 characters.
            return b.joinToString("") { "%02x".format(it) }
        }

        private fun canonical(t: String, c: String, ts: Long, d: String): String =
            "$t|$c|$ts|$d"

        private fun hmac(secret: String, msg: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            val out = mac.doFinal(msg.toByteArray(Charsets.UTF_8))
            return out.joinToString("") { "%02x".format(it) }
        }

        private fun constantTimeEquals(a: String, b: String): Boolean {
            // Unequal lengths return at once; for equal lengths every character is compared, so
            // the loop time does not depend on where a mismatch is.
            if (a.length != b.length) return false
            var r = 0
            for (i in a.indices) r = r or (a[i].code xor b[i].code)
            return r == 0
        }
    }
}
