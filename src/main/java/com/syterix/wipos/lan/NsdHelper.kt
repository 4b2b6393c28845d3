/*
 * Advertises a TCP port under a fixed DNS-SD service type on one device, and browses that type on
 * another to resolve matching names into a host and port. Each instance holds at most one
 * registration listener and one discovery listener. Starting either one first tears down the
 * previous one. The stop methods clear their field even when the platform call throws. Found
 * services are filtered by name prefix and resolved one by one, and each usable result goes to the
 * caller's onResolved callback.
 */
package com.syterix.wipos.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.syterix.wipos.util.AppLogger

/**
 * Android Network-Service-Discovery (mDNS) wrapper. The Main device advertises
 * itself as `_wipos._tcp.` so a Cashier can find it without typing an IP.
 *
 * Main registers "WiPOS-Hub-<last 6 chars of businessId>"; the Cashier resolves
 * any service whose name starts with the given prefix (default "WiPOS-Hub").
 */
class NsdHelper(context: Context) {

    /**
     * Uses the application context so the helper does not keep an Activity reachable.
     */
    private val nsd = context.applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager
    /**
     * Non-null only while an advertisement is live, because unregisterService must receive the
     * same listener object that was registered.
     */
    private var registrationListener: NsdManager.RegistrationListener? = null
    private var discoveryListener: NsdManager.DiscoveryListener? = null

    /** Advertise the hub. Safe to call multiple times (re-registers). */
    fun registerMain(port: Int, instanceName: String) {
        // Dropping the earlier registration first makes repeated calls replace the advertisement
        // instead of leaving a second one registered.
        unregister()
        val info = NsdServiceInfo().apply {
            serviceName = instanceName
            serviceType = SERVICE_TYPE
            this.port = port
        }
        val listener = object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(info: NsdServiceInfo) {
                AppLogger.i(TAG, "hub advertised as ${info.serviceName}")
            }
            override fun onRegistrationFailed(info: NsdServiceInfo, errorCode: Int) {
                AppLogger.w(TAG, "NSD registration failed: $errorCode")
            }
            override fun onUnregistrationFailed(info: NsdServiceInfo, errorCode: Int) {}
            override fun onServiceUnregistered(info: NsdServiceInfo) {}
        }
        // Stored before registerService so that unregister can cancel even before
        // onServiceRegistered arrives; it is reset to null if the call throws.
        registrationListener = listener
        try {
            nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener)
        } catch (e: Exception) {
            AppLogger.w(TAG, "registerService threw: ${e.message}"); registrationListener = null
        }
    }

    fun unregister() {
        registrationListener?.let { try { nsd.unregisterService(it) } catch (_: Exception) {} }
        registrationListener = null
    }

    /** Discover hubs. onResolved gives hostAddress + port. */
    fun startDiscovery(matchName: String? = null, onResolved: (host: String, port: Int) -> Unit) {
        stopDiscovery()
        // A null matchName falls back to the bare prefix. Because instanceName("shop-123456")
        // gives "WiPOS-Hub-123456", the default accepts every hub of any business, while passing
        // instanceName(id) narrows matching to one business.
        val matchPrefix = matchName ?: "WiPOS-Hub"
        val listener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {}
            override fun onServiceFound(info: NsdServiceInfo) {
                val name = info.serviceName ?: return
                // Each match starts its own resolve, so a service reported twice is resolved twice
                // and onResolved may fire more than once.
                if (name.startsWith(matchPrefix)) resolve(info, onResolved)
            }
            override fun onServiceLost(info: NsdServiceInfo) {
                AppLogger.i(TAG, "hub NSD record lost: ${info.serviceName}")
            }
            override fun onDiscoveryStopped(serviceType: String) {}
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                AppLogger.w(TAG, "NSD discovery start failed: $errorCode")
            }
            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
        }
        discoveryListener = listener
        try {
            nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener)
        } catch (e: Exception) {
            AppLogger.w(TAG, "discoverServices threw: ${e.message}"); discoveryListener = null
        }
    }

    fun stopDiscovery() {
        discoveryListener?.let { try { nsd.stopServiceDiscovery(it) } catch (_: Exception) {} }
        discoveryListener = null
    }

    private fun resolve(info: NsdServiceInfo, onResolved: (String, Int) -> Unit) {
        val resolveListener = object : NsdManager.ResolveListener {
            override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
                AppLogger.w(TAG, "NSD resolve failed: $errorCode")
            }
            override fun onServiceResolved(resolved: NsdServiceInfo) {
                // Records with no address or with port 0 are ignored, so the caller only receives
                // a connectable host and port.
                val host = resolved.host?.hostAddress ?: return
                val port = resolved.port
                if (port > 0) {
                    AppLogger.i(TAG, "hub resolved: $host:$port")
                    onResolved(host, port)
                }
            }
        }
        try {
            // resolveService is deprecated on newer API levels; the suppression only silences that
            // warning.
            @Suppress("DEPRECATION")
            nsd.resolveService(info, resolveListener)
        } catch (e: Exception) {
            AppLogger.w(TAG, "resolveService threw: ${e.message}")
        }
    }

    companion object {
        const val SERVICE_TYPE = "_wipos._tcp."
        const val INSTANCE_PREFIX = "WiPOS-Hub"
        private const val TAG = "NsdHelper"
        /**
         * takeLast returns the whole string when the id is shorter than six characters, so "ab"
         * gives "WiPOS-Hub-ab".
         */
        fun instanceName(businessId: String): String = "$INSTANCE_PREFIX-" + businessId.takeLast(6)
    }
}
