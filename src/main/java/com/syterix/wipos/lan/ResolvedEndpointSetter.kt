package com.syterix.wipos.lan

/**
 * Stores the host and port found during auto-connect as the resolved endpoint.
 */
internal object ResolvedEndpointSetter : (String, Int) -> Unit {
    override fun invoke(host: String, port: Int) {
        // Replaces any earlier resolved endpoint; host and port are stored unchecked.
        LanClient.resolved = LanClient.Ep(host, port)
    }
}
