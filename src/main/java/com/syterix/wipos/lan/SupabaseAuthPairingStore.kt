/*
 * Implements PairingStore by passing each call straight to SupabaseAuth.
 */
package com.syterix.wipos.lan

import com.syterix.wipos.supabase.SupabaseAuth
import org.json.JSONException

/**
 * Default [PairingStore] backed by [SupabaseAuth].
 */
object SupabaseAuthPairingStore : PairingStore {
    override fun secretFor(deviceId: String): String? = SupabaseAuth.pairedSatelliteSecret(deviceId)
    @Throws(JSONException::class)
    override fun putPairing(deviceId: String, secret: String, name: String) { SupabaseAuth.addPairedSatellite(deviceId, secret, name) }
    /**
     * Takes the first element of each listed pair as the device ID; toSet drops duplicates.
     */
    override fun pairedDeviceIds(): Set<String> = SupabaseAuth.pairedSatelliteList().map { it.first }.toSet()
}
