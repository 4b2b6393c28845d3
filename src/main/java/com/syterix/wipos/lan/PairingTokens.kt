package com.syterix.wipos.lan

import java.util.concurrent.ConcurrentHashMap

/**
 * Master-side one-time pairing tokens. The master mints a single-use token and a
 * satellite consumes it to pair.
 */
object PairingTokens {
    const val TTL_MS = 45_000L
    private val issued = ConcurrentHashMap<String, Long>()

    /** Mint a token valid for [TTL_MS]. Stale tokens are pruned on each call. */
    fun issue(): String {
        prune()
        val token = LanMessage.randomHex(6)
        issued[token] = System.currentTimeMillis() + TTL_MS
        return token
    }

    /** Atomically consume [token] if issued and not expired. Single-use: one successful pairing. */
    fun consume(token: String): Boolean {
        // Removing before the expiry check makes the token single-use even when expired, and only
        // one concurrent caller can get the entry.
        val expiry = issued.remove(token) ?: return false
        return System.currentTimeMillis() <= expiry
    }

    fun clear() { issued.clear() }

    private fun prune() {
        val now = System.currentTimeMillis()
        // Strictly less than now, matching consume, which still accepts a token at its exact
        // expiry.
        issued.entries.removeAll { (_, exp) -> exp < now }
    }
}
