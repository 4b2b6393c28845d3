package com.syterix.wipos

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.db.entities.KioskSession
import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.PushSessionBlock
import com.syterix.wipos.supabase.SendCloseCounterReportEmailBlock
import com.syterix.wipos.supabase.pushKioskSession
import com.syterix.wipos.sync.SyncManager
import com.syterix.wipos.ui.CustomerDisplayBridge
import com.syterix.wipos.ui.CustomerDisplayPresentation
import com.syterix.wipos.ui.theme.WiPOSTheme
import com.syterix.wipos.util.AppLogger
import com.syterix.wipos.util.LocaleManager
import com.syterix.wipos.util.OfflineLock
import com.syterix.wipos.viewmodel.EmployeeViewModel
import com.syterix.wipos.viewmodel.ExpenseViewModel
import com.syterix.wipos.viewmodel.FnbViewModel
import com.syterix.wipos.viewmodel.InventoryViewModel
import com.syterix.wipos.viewmodel.KioskViewModel
import com.syterix.wipos.viewmodel.LicenseViewModel
import com.syterix.wipos.viewmodel.OdsOrderViewModel
import com.syterix.wipos.viewmodel.PackageViewModel
import com.syterix.wipos.viewmodel.PosViewModel
import com.syterix.wipos.viewmodel.RestockViewModel
import com.syterix.wipos.viewmodel.SalesReportViewModel
import com.syterix.wipos.viewmodel.SettingsViewModel
import com.syterix.wipos.viewmodel.WiPosViewModelFactory
import java.util.UUID
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import com.syterix.wipos.viewmodel.onBarcodeScanned

class MainActivity : ComponentActivity() {

    /** Language tag applied to Context when this Activity was created. */
    var appliedLanguageTag: String = "en"
        private set

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate. The tag is recorded so it can be compared with the language
        // setting later.
        appliedLanguageTag = LocaleManager.cachedTag(newBase)
        super.attachBaseContext(LocaleManager.wrap(newBase, appliedLanguageTag))
    }

    lateinit var licenseViewModel: LicenseViewModel
    lateinit var posViewModel: PosViewModel
    lateinit var reportViewModel: SalesReportViewModel
    lateinit var inventoryViewModel: InventoryViewModel
    lateinit var restockViewModel: RestockViewModel
    lateinit var kioskViewModel: KioskViewModel
    lateinit var fnbViewModel: FnbViewModel
    lateinit var settingsViewModel: SettingsViewModel
    lateinit var odsOrderViewModel: OdsOrderViewModel
    lateinit var employeeViewModel: EmployeeViewModel
    lateinit var packageViewModel: PackageViewModel
    lateinit var expenseViewModel: ExpenseViewModel

    // Hardware scanner interception
    private val barcodeBuffer = StringBuilder()
    private var lastKeyTime = 0L
    private var scanDetected = false
    /** The screen the shell shows now; null before the main shell composes. */
    var currentScreen: AppScreen? = null
    var posScreenActive = false
    var kioskScanActive = false

    // Kiosk lock mode
    private var kioskLocked = false
    lateinit var displayManager: DisplayManager
    var customerPresentation: CustomerDisplayPresentation? = null
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            displayManager.getDisplay(displayId)?.let { tryShowCustomerDisplay(it) }
        }
        override fun onDisplayRemoved(displayId: Int) {
            // Only the display that carries the presentation triggers a dismiss.
            if (customerPresentation?.display?.displayId == displayId) {
                customerPresentation?.dismiss()
                customerPresentation = null
            }
        }
        override fun onDisplayChanged(displayId: Int) {}
    }

    fun tryShowCustomerDisplay(display: Display) {
        // settingsViewModel must be set before this runs. The listener is registered in onCreate
        // only after it is.
        if (!settingsViewModel.settings.value.customerDisplayEnabled) return
        // Only one presentation is shown at a time. A second added display is ignored while one is
        // up.
        if (customerPresentation?.isShowing == true) return
        val presentation = CustomerDisplayPresentation(this, display)
        // Clearing the field on dismiss lets a later display show a new presentation.
        presentation.setOnDismissListener { customerPresentation = null }
        presentation.show()
        customerPresentation = presentation
    }

    override fun onDestroy() {
        super.onDestroy()
        customerPresentation?.dismiss()
        displayManager.unregisterDisplayListener(displayListener)
        // Release the customer display bridge
        CustomerDisplayBridge.clear()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Swiping shows transient bars. Regaining focus hides them again.
            WindowCompat.getInsetsController(window, window.decorView)
                .hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun enterKioskLockMode() {
        if (kioskLocked) return
        // The flag is set before the call and stays set if startLockTask throws, so it records the
        // request, not the actual lock state.
        kioskLocked = true
        try { startLockTask() } catch (_: Throwable) {
            // Lock task failures are ignored
        }
    }

    fun exitKioskLockMode() {
        if (!kioskLocked) return
        // The flag is cleared even if stopLockTask throws.
        kioskLocked = false
        try { stopLockTask() } catch (_: Throwable) {
            // Lock task failures are ignored
        }
    }

    override fun onResume() {
        super.onResume()
        // The ViewModels are created in onCreate, which always runs before onResume.
        licenseViewModel.checkVerification()
        // Sync when app comes to foreground
        SyncManager.requestSync(applicationContext)
        // Refresh local product cache
        inventoryViewModel.syncAllProducts(applicationContext)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePaymentDeepLink(intent)
    }

    /**
     * Builds the closed counter session snapshot, closes the session locally and pushes it
     * (to the cloud in main mode, to the Main terminal over LAN in satellite mode).
     *
     * Returns false when a satellite could not close the session on the Main terminal.
     */
    /**
     * Start-up housekeeping of the order-display queue: tickets left READY for over a day are
     * collected and week-old tickets pruned, so the board opens on today's orders.
     */
    suspend fun loadInitialData(repo: WiPosRepository) {
        val now = System.currentTimeMillis()
        repo.autoCollectStaleReadyOds(now - 24L * 60 * 60 * 1000)
        repo.pruneOdsOrders()
    }

    /** Re-checks the licence every five minutes while the shell is shown (the check throttles itself). */
    suspend fun startSessionHeartbeat() {
        while (true) {
            licenseViewModel.checkVerification()
            kotlinx.coroutines.delay(5 * 60 * 1000L)
        }
    }

    /** Downloads and installs [info], streaming its log into the update console. */
    suspend fun runUpdateDownload(
        info: UpdateInfo,
        downloadProgress: MutableIntState,
        consoleLogs: SnapshotStateList<String>,
        consoleUpdateInfo: MutableState<UpdateInfo?>,
        consoleIsDone: MutableState<Boolean>,
    ) {
        UpdateChecker.downloadAndInstall(this, info, { consoleLogs.add(it) }) { downloadProgress.intValue = it }
        consoleUpdateInfo.value = null
        consoleIsDone.value = true
    }

    /**
     * Asks before sending this device back to the role picker: a hub device stops being one and
     * the picker shows on the next start of the shell.
     */
    fun confirmSwitchDeviceType() {
        android.app.AlertDialog.Builder(this)
            .setTitle("Switch device type?")
            .setMessage("This device will leave its current role and ask for one again.")
            .setPositiveButton("Switch") { _, _ ->
                SupabaseAuth.setDeviceRole(SupabaseAuth.DeviceRole.STANDALONE)
                SupabaseAuth.deviceRoleConfirmed = false
                recreate()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Looks an invoice up for the refund flow by its number. */
    fun lookUpInvoice(invoiceNumber: String) = reportViewModel.searchForRefund(invoiceNumber)

    suspend fun saveClosedSession(
        repo: WiPosRepository,
        s: AppSettings,
        closeReport: CloseCounterReport,
        closingCash: Double
    ): Boolean {
        // No open session counts as success, so the caller can continue closing the counter.
        if (s.currentSessionId <= 0L) return true // No session to save, proceed
        val roomSession = repo.getCounterSession(s.currentSessionId)
        val deviceId = roomSession?.terminalId ?: SupabaseAuth.getOrCreateDeviceId(this)
        val terminalName = roomSession?.terminalName ?: SupabaseAuth.getTerminalName()
        // With no stored row, a fresh UUID is generated, so repeated calls produce different
        // identifiers.
        val deviceSessionUuid = roomSession?.deviceSessionUuid ?: UUID.randomUUID().toString()

        val closedSession = CounterSession(
            sessionId = s.currentSessionId,
            openedAt = closeReport.openedAt,
            closedAt = closeReport.closedAt,
            openingCash = closeReport.openingCash,
            closingCash = closingCash,
            cashTotal = closeReport.cashTotal,
            qrTotal = closeReport.qrTotal,
            cardTotal = closeReport.cardTotal,
            mykasihTotal = 0.0,
            txCount = closeReport.txCount,
            totalDiscount = closeReport.totalDiscount,
            cashInTotal = closeReport.cashIn,
            cashOutTotal = closeReport.cashOut,
            variance = closeReport.cashDifference,
            cashierName = s.cashierName,
            terminalId = deviceId,
            terminalName = terminalName,
            deviceSessionUuid = deviceSessionUuid,
            status = "CLOSED"
        )

        if (!SupabaseAuth.isSatellite()) {
            // === MAIN MODE PATH ===
            // Close locally, then push to Supabase Cloud
            repo.closeCounterSession(s.currentSessionId, closeReport.closedAt, closingCash, closeReport.cashTotal, closeReport.qrTotal, closeReport.cardTotal, 0.0, closeReport.txCount, closeReport.totalDiscount, closeReport.cashIn, closeReport.cashOut, closeReport.cashDifference)
            val pushed = PushSessionBlock(s.currentSessionId, closedSession)()
            // Update syncStatus ONLY after successful cloud push confirmation
            if (pushed) repo.markSessionSynced(s.currentSessionId)

            // The report email is requested only after the cloud holds the session and a report
            // address is set.
            if (pushed && s.reportEmail.isNotBlank()) {
                SendCloseCounterReportEmailBlock(closedSession.deviceSessionUuid)()
            }
            return true
        }

        // === SATELLITE MODE PATH ===
        // Close the session on the Main terminal over LAN first
        val lanResult = LanClient.closeSession(closedSession)
        if (lanResult.isFailure) {
            Toast.makeText(this, "Reconnecting to Main \u2014 counter not closed", Toast.LENGTH_LONG).show()
            return false
        }
        repo.closeCounterSession(s.currentSessionId, closeReport.closedAt, closingCash, closeReport.cashTotal, closeReport.qrTotal, closeReport.cardTotal, 0.0, closeReport.txCount, closeReport.totalDiscount, closeReport.cashIn, closeReport.cashOut, closeReport.cashDifference)
        // Mark synced after Main confirmed
        repo.markSessionSynced(s.currentSessionId)
        return true
    }

    /**
     * Closes a kiosk session: computes totals from completed invoices, pushes to cloud.
     */
    suspend fun closeKioskSession(
        repo: WiPosRepository,
        kioskSessionId: Long,
        openedAt: Long,
        kioskName: String
    ) {
        if (kioskSessionId <= 0) return
        val now = System.currentTimeMillis()
        val completedInvoices = repo.getCompletedInvoicesInRange(openedAt, now)
        // Only invoices whose remark starts with "KIOSK" count. A null remark is excluded.
        val kioskInvoices = completedInvoices.filter { it.billRemark?.startsWith("KIOSK") == true }

        // Payment methods other than CASH, QR and CARD still add to txCount and the discount
        // total, but to none of the sales totals.
        val cashTotal = kioskInvoices.filter { it.paymentMethod.equals("CASH", ignoreCase = true) }.sumOf { it.totalAmount }
        val qrTotal = kioskInvoices.filter { it.paymentMethod.equals("QR", ignoreCase = true) }.sumOf { it.totalAmount }
        val cardTotal = kioskInvoices.filter { it.paymentMethod.equals("CARD", ignoreCase = true) }.sumOf { it.totalAmount }
        val totalDiscount = kioskInvoices.sumOf { it.discountAmount }

        // The session closes locally before the push. A failed push leaves it unmarked as synced.
        repo.closeKioskSession(kioskSessionId, now, cashTotal, qrTotal, cardTotal, 0.0, kioskInvoices.size, totalDiscount)

        // Push kiosk session summary to cloud
        val kioskSession = KioskSession(
            sessionId = kioskSessionId,
            openedAt = openedAt,
            closedAt = now,
            cashTotal = cashTotal,
            qrTotal = qrTotal,
            cardTotal = cardTotal,
            mykasihTotal = 0.0,
            txCount = kioskInvoices.size,
            totalDiscount = totalDiscount,
            kioskName = kioskName,
            status = "CLOSED"
        )
        val pushed = pushKioskSession(kioskSessionId, kioskSession)
        if (pushed) repo.markKioskSessionSynced(kioskSessionId)
    }

    /**
     * Handles the wipos://payment/success deep link.
     */
    private fun handlePaymentDeepLink(intent: Intent) {
        val data = intent.data ?: return
        if (data.scheme != "wipos" || data.host != "payment") return

        when (data.pathSegments.firstOrNull()) {
            "success" -> {
                // Payment successful — refresh license
                Toast.makeText(this, "Payment successful! Your subscription will be activated shortly.", Toast.LENGTH_LONG).show()
                if (::licenseViewModel.isInitialized) {
                    licenseViewModel.refreshLicense()
                }
            }
        }
    }

    /**
     * Intercept hardware key events from handheld scanners.
     * Scanners fire keystrokes at high speed then Enter.
     * We buffer them and only intercept if it looks like a scan (3+ chars, fast input).
     * Single keypresses (nav, Enter on buttons) pass through to normal handling.
     * Only active when the POS screen or kiosk scanning is active.
     *
     * Uses unicodeChar instead of keyCode-to-letter mapping to correctly handle
     * all characters including digits, punctuation, and special chars.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!posScreenActive && !kioskScanActive) return super.dispatchKeyEvent(event)
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)

        val now = System.currentTimeMillis()
        val elapsed = now - lastKeyTime
        // The timer is updated for every key-down, including keys with no character, so a Shift
        // between characters also counts toward the 50 ms gap.
        lastKeyTime = now

        when (event.keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                val barcode = barcodeBuffer.toString().trim()
                // Enter is consumed only after a fast burst of at least 3 characters. Otherwise it
                // passes through, but the buffer is still emptied.
                val wasScan = scanDetected && barcode.length >= 3
                barcodeBuffer.clear()
                scanDetected = false
                if (wasScan) {
                    when {
                        // If both flags are set, the POS screen takes the barcode.
                        posScreenActive -> posViewModel.onBarcodeScanned(barcode)
                        kioskScanActive -> kioskViewModel.addToCartByBarcode(barcode, settingsViewModel.settings.value)
                    }
                    return true
                }
            }
            else -> {
                // Use unicodeChar to correctly handle ALL characters including digits, punctuation
                val unicodeChar = event.unicodeChar
                // Keys with no character (arrows, modifiers) leave the buffer and the scan state
                // untouched.
                if (unicodeChar <= 0) return super.dispatchKeyEvent(event)
                val char = unicodeChar.toChar()

                // If < 50ms since last key, it's scanner-speed input → buffer it
                if (elapsed < 50 && barcodeBuffer.isNotEmpty()) {
                    if (!scanDetected) {
                        scanDetected = true
                        if (posScreenActive) posViewModel.clearSearch()
                    }
                    barcodeBuffer.append(char)
                    return true
                }

                // First char or slow input — start fresh but pass through (don't discard)
                if (elapsed >= 200) {
                    barcodeBuffer.clear()
                    scanDetected = false
                }
                barcodeBuffer.append(char)
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppLogger.init(this)
        SupabaseAuth.init(this)
        OfflineLock.init(this)

        // Edge-to-edge: let content draw behind system bars, then hide them
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val ctrl = WindowCompat.getInsetsController(window, window.decorView)
        ctrl.hide(WindowInsetsCompat.Type.systemBars())
        ctrl.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Re-hide system bars on every layout pass
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener {
            WindowCompat.getInsetsController(window, window.decorView)
                .hide(WindowInsetsCompat.Type.systemBars())
        }

        val db = WiPosDatabase.getInstance(this)
        val repository = WiPosRepository(db)
        val factory = WiPosViewModelFactory(application, repository)

        licenseViewModel = ViewModelProvider(this, factory)[LicenseViewModel::class.java]
        posViewModel = ViewModelProvider(this, factory)[PosViewModel::class.java]
        reportViewModel = ViewModelProvider(this, factory)[SalesReportViewModel::class.java]
        inventoryViewModel = ViewModelProvider(this, factory)[InventoryViewModel::class.java]
        restockViewModel = ViewModelProvider(this, factory)[RestockViewModel::class.java]
        kioskViewModel = ViewModelProvider(this, factory)[KioskViewModel::class.java]
        fnbViewModel = ViewModelProvider(this, factory)[FnbViewModel::class.java]
        settingsViewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        odsOrderViewModel = ViewModelProvider(this)[OdsOrderViewModel::class.java]
        employeeViewModel = ViewModelProvider(this, factory)[EmployeeViewModel::class.java]
        packageViewModel = ViewModelProvider(this, factory)[PackageViewModel::class.java]
        expenseViewModel = ViewModelProvider(this, factory)[ExpenseViewModel::class.java]

        // Handle payment deep link on cold launch, once the view models exist
        handlePaymentDeepLink(intent)

        lifecycleScope.launch { loadInitialData(repository) }
        // Post-login sync and the start of the hub, LAN client and order display
        lifecycleScope.launch { collectLoginSuccess(this@MainActivity) }

        // React to language changes after the initial value
        lifecycleScope.launch {
            // drop(1) skips the value current at startup. The first later emission passes
            // distinctUntilChanged even if its language equals that startup value.
            settingsViewModel.settings
                .map { it.language }
                .drop(1)
                .distinctUntilChanged()
                .collect(LanguageChangeCollector<Unit>(this@MainActivity))
        }

        // Customer Display — detect and manage external/secondary display
        displayManager = getSystemService(DISPLAY_SERVICE) as DisplayManager
        // The main-looper handler delivers display callbacks on the UI thread, where the
        // presentation is created and shown.
        displayManager.registerDisplayListener(displayListener, Handler(Looper.getMainLooper()))
        lifecycleScope.launch {
            settingsViewModel.settings.collect(CustomerDisplayCollector<Unit>(this@MainActivity))
        }

        setContent {
            val settings by settingsViewModel.settings.collectAsState()
            // An accent of 0 means no custom colour, and the theme default is used.
            val accentColor = settings.accentColor.takeIf { it != 0 }?.let { Color(it) }
            // Any value other than LIGHT or DARK follows the system setting.
            val darkTheme = when (settings.themeMode) {
                "LIGHT" -> false
                "DARK" -> true
                else -> isSystemInDarkTheme()
            }

            WiPOSTheme(
                darkTheme = darkTheme,
                accentColor = accentColor
            ) {
                OnCreateContent(
                    activity = this,
                    repository = repository
                )
            }
        }
    }

}
