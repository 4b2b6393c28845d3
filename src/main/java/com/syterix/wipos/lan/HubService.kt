package com.syterix.wipos.lan

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.syterix.wipos.MainActivity
import com.syterix.wipos.R
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.model.toBarcodeSettingsJson
import com.syterix.wipos.model.toPosSettingsJson
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.repository.readCatalogSnapshot
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.AppLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Foreground service that turns this device into the LAN **hub**. It owns the [HubServer],
 * holds a multicast lock so mDNS/NSD works on Wi-Fi, and registers the hub via [NsdHelper]
 * so terminals find us.
 *
 * Start with [start], stop with [stop]. [restartIfMain] starts the hub on a main device
 * when it isn't already running.
 */
class HubService : Service() {

    companion object {
        private const val TAG = "HubService"
        private const val CHANNEL_ID = "wipos_hub"
        private const val NOTIF_ID = 4711

        /** Set while the hub server is alive. */
        @Volatile var server: HubServer? = null
            private set
        fun isRunning(): Boolean = server != null

        private val _state = MutableStateFlow(HubState())
        val state: StateFlow<HubState> = _state.asStateFlow()

        /** Programmatically start the hub. */
        fun start(ctx: Context) {
            ContextCompat.startForegroundService(ctx, Intent(ctx, HubService::class.java))
        }

        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, HubService::class.java))
        }

        /** Starts the hub if this is a main device and the hub isn't running. No-op otherwise. */
        fun restartIfMain(ctx: Context) {
            // A role other than MAIN, or a hub that is already running, leaves this as a no-op.
            if (SupabaseAuth.getDeviceRole() == SupabaseAuth.DeviceRole.MAIN && !isRunning()) {
                start(ctx)
            }
        }
    }

    /** Live hub status for the UI: running flag, bound port, connected terminals. */
    data class HubState(
        val running: Boolean = false,
        val port: Int = 0,
        val terminals: List<HubServer.Terminal> = emptyList(),
    )

    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var multicastLock: WifiManager.MulticastLock? = null
    private var nsd: NsdHelper? = null
    private val repo: WiPosRepository by lazy {
        WiPosRepository(WiPosDatabase.getInstance(applicationContext))
    }
    private val settingsRepo: SettingsRepository by lazy { SettingsRepository(applicationContext) }
    private val licenseRepo: LicenseRepository by lazy { LicenseRepository(applicationContext) }

    /**
     * Builds the catalog wire payload (gzip + base64) from the current settings and
     * repository snapshot.
     */
    private suspend fun buildCatalogPayload(): String {
        val settings = settingsRepo.getSettings()
        val pos = settings.toPosSettingsJson()
        val barcode = settings.toBarcodeSettingsJson()
        val snap = repo.readCatalogSnapshot(pos, barcode)
        return snap.toGzipBase64()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A running server means a repeated start() only re-delivers the intent, so a second
        // HubServer is never created while one is alive.
        if (server != null) return START_STICKY
        startHub()
        return START_STICKY
    }

    private fun startHub() {
        // This runs before any early return so that every path, including the stopSelf() ones
        // below, has called startForeground after startForegroundService().
        startForeground(notification(connectedTerminalCount = 0))

        val deviceId = SupabaseAuth.getOrCreateDeviceId(this)
        val businessId = SupabaseAuth.getBusinessId() ?: run {
            AppLogger.w(TAG, "HubService started with no business — stopping")
            stopSelf()
            return
        }

        // A local factory keeps both start attempts on one configuration. catalogProvider and
        // seatLimit are lambdas, so each call reads the current settings and license rather than
        // values fixed at start.
        fun newServer(port: Int): HubServer = HubServer(
            port,
            deviceId,
            businessId,
            catalogProvider = { buildCatalogPayload() },
            requestHandler = RepoRequestHandler(repo),
            seatLimit = { licenseRepo.licenseFlow.value.hubSeats },
        )

        // 8899 is tried first. Port 0 asks the system for any free port, so code below must use
        // srv.listeningPort, never 8899.
        server = try {
            newServer(8899)
                .also { it.start(20000, false) }
        } catch (e: Exception) {
            // Fall back to an ephemeral port; terminals reach us via mDNS.
            AppLogger.w(TAG, "port 8899 unavailable (${e.message}) — using an ephemeral port")
            try {
                newServer(0)
                    .also { it.start(20000, false) }
            } catch (e2: Exception) {
                AppLogger.e(TAG, "could not start hub server", e2)
                stopSelf()
                return
            }
        }
        // server is non-null here because both failure branches above return.
        val srv = server!!
        _state.value = HubState(running = true, port = srv.listeningPort)

        val wm = getSystemService(Context.WIFI_SERVICE) as WifiManager
        multicastLock = wm.createMulticastLock("wipos-hub").apply {
            // Without reference counting, the single release in onDestroy frees the lock however
            // many times it was acquired.
            setReferenceCounted(false)
            acquire()
        }

        nsd = NsdHelper(this).also {
            // The actual bound port is advertised, so discovery still works after the
            // ephemeral-port fallback.
            it.registerMain(srv.listeningPort, NsdHelper.instanceName(businessId))
        }

        // Mirror the connected terminals into the state and the foreground notification.
        scope.launch {
            srv.terminals.collect { set ->
                _state.value = _state.value.copy(terminals = set)
                notificationManager().notify(NOTIF_ID, notification(connectedTerminalCount = set.size))
            }
        }

        // Push a fresh catalog to all terminals whenever any catalog-relevant stream changes.
        watchCatalog(srv)

        AppLogger.i(TAG, "hub running on port ${srv.listeningPort}")
    }

    /** Watches all catalog-relevant streams and broadcasts a full catalog on change. */
    @OptIn(kotlinx.coroutines.FlowPreview::class)
    private fun watchCatalog(srv: HubServer) {
        scope.launch {
            // Combine all catalog-relevant streams into a single trigger.
            // drop(1) skips the initial emit so we don't broadcast on start;
            // debounced (750ms quiet) to avoid flooding during rapid edits.
            combine(
                listOf(
                    repo.observeAllActiveProducts(),
                    repo.observeAllVariants(),
                    repo.observeAllCategories(),
                    repo.observePackagesWithOptions(),
                    repo.observeAdditionalChargeGroupsWithCharges(),
                    repo.observeAllProductAdditionalChargeLinks(),
                    repo.observeEmployees(),
                    repo.observeRoles(),
                    repo.observeCustomers(),
                    settingsRepo.settingsFlow,
                )
            ) { _ -> Unit }
                .drop(1)
                .debounce(750L)
                .collect {
                    // An exception escaping here would end this collector, and no further catalog
                    // changes would be pushed. Failures are logged and the next change retries.
                    try {
                        val payload = buildCatalogPayload()
                        srv.broadcast(payload)
                    } catch (e: Exception) {
                        AppLogger.w(TAG, "catalog broadcast failed: ${e.message}")
                    }
                }
        }
    }

    override fun onDestroy() {
        // NSD is unregistered before the server stops, so terminals stop discovering a hub that is
        // shutting down.
        nsd?.unregister()
        try { server?.stop() } catch (_: Exception) {}
        // Clearing server makes isRunning() false, which lets restartIfMain and onStartCommand
        // start a fresh hub later.
        server = null
        multicastLock?.let { if (it.isHeld) it.release() }
        multicastLock = null
        // Cancelling the scope ends the terminals and catalog collectors, so neither touches the
        // stopped server.
        scope.cancel()
        _state.value = HubState()
        super.onDestroy()
    }

    // ── Notification ────────────────────────────────────────────────────────────

    private fun startForeground(n: Notification) {
        // Foreground service types exist only from Android Q. Older versions take 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        } else 0
        ServiceCompat.startForeground(this, NOTIF_ID, n, type)
    }

    private fun notificationManager(): NotificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun notification(connectedTerminalCount: Int): Notification {
        // Re-creating an existing channel is a no-op, so this is safe to call on every
        // notification update.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "WiPOS Hub",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Keeps this device acting as the counter hub for other terminals."
            setShowBadge(false)
        }
        notificationManager().createNotificationChannel(channel)

        // Request code 0 is reused each time, and FLAG_UPDATE_CURRENT refreshes that same
        // PendingIntent.
        val openPi = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val text = when (connectedTerminalCount) {
            0 -> "No terminals connected yet"
            1 -> "1 terminal connected"
            else -> "$connectedTerminalCount terminals connected"
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("WiPOS Hub")
            .setContentText(text)
            .setSmallIcon(R.drawable.wipos_logo)
            .setOngoing(true)
            .setContentIntent(openPi)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }
}
