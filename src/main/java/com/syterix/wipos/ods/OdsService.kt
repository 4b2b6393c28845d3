package com.syterix.wipos.ods

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.syterix.wipos.R
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.util.AppLogger

import fi.iki.elonen.NanoHTTPD

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Foreground service that serves the order-display board on the LAN: `GET /ods` answers the
 * [OdsOrders.boardJson] snapshot of today's active queue orders, for a board screen on the same
 * Wi-Fi (`http://<ip>:[PORT]/ods`). It runs only on a queue host ([OdsOrders.isHost]), that is,
 * while the licence carries the ODS add-on; [syncToEntitlement] mirrors the add-on into
 * [OdsOrders.addonEnabled] and starts or stops the service to match.
 */
class OdsService : Service() {

    companion object {
        private const val TAG = "OdsService"
        private const val CHANNEL_ID = "wipos_ods"
        private const val NOTIF_ID = 4712

        /** The board's HTTP port (the LAN hub uses 8899). */
        const val PORT = 8898

        /** The running service, or null; lets sale paths announce an incoming order. */
        @Volatile var instance: OdsService? = null
            private set

        private val _state = MutableStateFlow<OdsState?>(null)
        /** Null while the service is not running. */
        val state: StateFlow<OdsState?> = _state.asStateFlow()

        fun start(ctx: Context) {
            ContextCompat.startForegroundService(ctx, Intent(ctx, OdsService::class.java))
        }

        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, OdsService::class.java))
        }

        /**
         * Mirrors the licence's ODS add-on into [OdsOrders.addonEnabled] (which gates queue
         * numbers), then runs the board only on a host.
         */
        fun syncToEntitlement(ctx: Context) {
            OdsOrders.addonEnabled = LicenseRepository(ctx.applicationContext).licenseFlow.value.odsEnabled
            if (OdsOrders.isHost()) restartIfHost(ctx) else if (instance != null) stop(ctx)
        }

        /** Starts the board on a host when it isn't running; no-op otherwise. */
        fun restartIfHost(ctx: Context) {
            if (OdsOrders.isHost() && instance == null) start(ctx)
        }
    }

    /** Board status for the order-display screen. */
    data class OdsState(
        val running: Boolean = false,
        val port: Int = PORT,
        /** Label and subtitle of the last order announced by [notifyIncomingOrder]. */
        val lastOrder: String? = null,
    )

    private val repo: WiPosRepository by lazy { WiPosRepository(WiPosDatabase.getInstance(applicationContext)) }
    private val licenseRepo: LicenseRepository by lazy { LicenseRepository(applicationContext) }
    private var server: NanoHTTPD? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForeground comes first on every path after startForegroundService().
        startForeground(notification("Order board ready"))
        if (!OdsOrders.isHost()) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (server == null) startBoard()
        return START_STICKY
    }

    private fun startBoard() {
        server = try {
            BoardServer().also { it.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }
        } catch (e: Exception) {
            AppLogger.e(TAG, "could not start the order board on port $PORT", e)
            stopSelf()
            return
        }
        instance = this
        _state.value = OdsState(running = true)
        // Week-old queue rows are no longer shown anywhere.
        scope.launch { runCatching { repo.pruneOdsOrders() } }
        AppLogger.i(TAG, "order board on port $PORT")
    }

    /** Announces an order that arrived from another till or the kiosk in the notification. */
    fun notifyIncomingOrder(label: String, subtitle: String) {
        val text = if (subtitle.isBlank()) "Order $label" else "Order $label · $subtitle"
        _state.value = _state.value?.copy(lastOrder = text)
        notificationManager().notify(NOTIF_ID, notification(text))
    }

    /** One board snapshot; ready orders past the auto-clear time are collected first. */
    private fun boardJson(): String = runBlocking {
        val cfg = OdsOrders.config
        if (cfg.readyAutoClear) repo.autoCollectStaleReadyOds(System.currentTimeMillis() - cfg.readyAutoClearMins * 60_000L)
        val day = OdsOrders.todayKey()
        OdsOrders.boardJson(licenseRepo.licenseFlow.value.businessName, day, repo.getActiveOdsOrders(day))
    }

    private inner class BoardServer : NanoHTTPD(PORT) {
        override fun serve(session: IHTTPSession): Response =
            if (session.uri.trimEnd('/') != "/ods") {
                newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
            } else try {
                newFixedLengthResponse(Response.Status.OK, "application/json", boardJson())
            } catch (e: Exception) {
                AppLogger.w(TAG, "board snapshot failed: ${e.message}")
                newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Board unavailable")
            }
    }

    override fun onDestroy() {
        try { server?.stop() } catch (_: Exception) {}
        server = null
        if (instance === this) instance = null
        scope.cancel()
        _state.value = null
        super.onDestroy()
    }

    // ── Notification ────────────────────────────────────────────────────────────

    private fun startForeground(n: Notification) {
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        } else 0
        ServiceCompat.startForeground(this, NOTIF_ID, n, type)
    }

    private fun notificationManager(): NotificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun notification(text: String): Notification {
        notificationManager().createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "WiPOS Order Display", NotificationManager.IMPORTANCE_LOW)
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("WiPOS Order Display")
            .setContentText(text)
            .setSmallIcon(R.drawable.wipos_logo)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }
}
