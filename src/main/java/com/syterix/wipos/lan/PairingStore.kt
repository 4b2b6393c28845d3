package com.syterix.wipos.lan

import org.json.JSONException

/**
 * Where the master stores the secrets of paired satellites.
 */
interface PairingStore {
    fun secretFor(deviceId: String): String?
    @Throws(JSONException::class)
    fun putPairing(deviceId: String, secret: String, name: String)
    /**
     * Defaults to empty, so stores that don't override this list no paired devices.
     */
    fun pairedDeviceIds(): Set<String> = emptySet()
}
