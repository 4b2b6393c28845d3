package com.syterix.wipos.ods

/**
 * Placeholder added by the LAN layer so lan/RepoRequestHandler compiles: only the member it
 * calls. The order display's real service (HTTP board, PORT, state, start/stop) belongs to the
 * ods/ owner and replaces this file.
 */
class OdsService {
    /** Tells the order board a new order arrived; nothing to tell while no board runs. */
    fun notifyIncomingOrder(orderLabel: String, subtitle: String) {}

    companion object {
        /** The running service, or null (always null here: no board runs yet). */
        @Volatile var instance: OdsService? = null
    }
}
