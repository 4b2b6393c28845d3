package com.syterix.wipos.viewmodel

import com.syterix.wipos.model.toPosSettingsJson
import com.syterix.wipos.supabase.PushRolesBlock
import com.syterix.wipos.supabase.PushSaleBlock
import com.syterix.wipos.supabase.PushSessionBlock
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushBusinessInfo
import com.syterix.wipos.supabase.pushCustomers
import com.syterix.wipos.supabase.pushEmployees
import com.syterix.wipos.supabase.pushKioskSession
import com.syterix.wipos.supabase.pushPosSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.lan.HubService
import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.ods.OdsService
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.callVerifyDevice
import com.syterix.wipos.supabase.loginAndVerifyDevice
import com.syterix.wipos.supabase.pushDeviceRoster
import com.syterix.wipos.util.AppLogger
import com.syterix.wipos.util.OfflineLock
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Best-effort push of local unsynced rows before logout, run at the start of
 * [LicenseViewModel.flushUnsyncedBeforeLogout]. Rows that fail stay unsynced, and no
 * failure reaches the caller.
 */
internal suspend fun LicenseViewModel.pushUnsyncedBeforeLogout() {
    withContext(Dispatchers.IO) {
    // Any exception skips every later step, but rows already marked synced stay marked.
    try {
        // Satellite devices never push sales, sessions or customers upstream;
        // master devices own that data and do push it.
        val isSatellite = SupabaseAuth.isSatellite()

        if (!isSatellite) {
        // Flush unsynced sales (repeat while a batch makes progress, so a large
        // backlog isn't limited to one batch before the user logs out).
        while (true) {
            val unsynced = wiPosRepo.getUnsyncedSales()
            if (unsynced.isEmpty()) break
            var anySucceeded = false
            for (sale in unsynced) {
                val items = wiPosRepo.getItemsByInvoice(sale.invoiceId)
                val comms = wiPosRepo.getCommissionsForInvoice(sale.invoiceId)
                val payments = wiPosRepo.getPaymentsForInvoice(sale.invoiceId)
                val ok = PushSaleBlock(
                    sale.invoiceId, sale, items, payments, comms
                )()
                if (ok) {
                    wiPosRepo.markSaleAsSynced(sale.invoiceId)
                    anySucceeded = true
                }
            }
            // Stop once a whole pass marks nothing, so a backlog that keeps failing can't loop
            // forever. One success is enough to try another pass.
            if (!anySucceeded) break
        }

        // Flush unsynced sessions
        val unsyncedSessions = wiPosRepo.getUnsyncedSessions()
        // Each session is pushed on its own, so one failure doesn't block the rest. A failed
        // one is not retried in this call.
        for (session in unsyncedSessions) {
            val success = PushSessionBlock(session.sessionId, session)()
            if (success) {
                wiPosRepo.markSessionSynced(session.sessionId)
            }
        }

        // Flush unsynced kiosk sessions (shift start/end).
        val unsyncedKiosk = wiPosRepo.getUnsyncedKioskSessions()
        for (row in unsyncedKiosk) {
            val success = pushKioskSession(row.sessionId, row)
            if (success) {
                wiPosRepo.markKioskSessionSynced(row.sessionId)
            }
        }
        } // end master-only sale/session flush

        // Flush unsynced roles
        val unsyncedRoles = wiPosRepo.getUnsyncedRoles()
        if (unsyncedRoles.isNotEmpty()) {
            // Roles go up as one batch, so either all are marked synced or none are and all
            // wait for the next attempt.
            val success = PushRolesBlock(unsyncedRoles)()
            if (success) {
                for (role in unsyncedRoles) {
                    wiPosRepo.markRoleSynced(role.roleId)
                }
            }
        }

        // Flush unsynced employees
        val unsyncedEmps = wiPosRepo.getUnsyncedEmployees()
        if (unsyncedEmps.isNotEmpty()) {
            val success = SupabaseSync.pushEmployees(unsyncedEmps)
            if (success) {
                for (emp in unsyncedEmps) { wiPosRepo.markEmployeeSynced(emp.employeeId) }
            }
        }

        // Flush unsynced customers (master-only customer push)
        if (!SupabaseAuth.isSatellite()) {
            val unsyncedCustomers = wiPosRepo.getUnsyncedCustomers()
            if (unsyncedCustomers.isNotEmpty()) {
                val success = SupabaseSync.pushCustomers(unsyncedCustomers)
                if (success) {
                    for (cust in unsyncedCustomers) { wiPosRepo.markCustomerSynced(cust.phone) }
                }
            }
        }

        // Flush unsynced settings when they are marked dirty.
        if (settingsRepo.isSettingsDirty()) {
            val s = settingsRepo.getSettings()
            // Only clear the dirty flag when BOTH the business row and
            // the pos_settings row succeed — otherwise a partial failure
            // would silently strand the failed payload.
            val businessOk = SupabaseSync.pushBusinessInfo(
                s.storeName, s.storeAddress, s.storePhone, s.storeRegNo)
            // The POS settings push is attempted even when the business info push failed. The
            // dirty flag stays set until both succeed in the same call.
            val settingsOk = SupabaseSync.pushPosSettings(s.toPosSettingsJson())
            if (businessOk && settingsOk) settingsRepo.setSettingsDirty(false)
        }
        } catch (e: Exception) {
            // Ignore failures on logout
        }
    }
}

/**
 * The members marked internal are reached by the pre-logout push above and by the pieces beside
 * this file: Logout.kt, ConfirmBusinessSelection.kt and LicenseStateCollector.
 */
class LicenseViewModel(
    internal val application: Application,
    internal val licenseRepo: LicenseRepository,
    internal val wiPosRepo: WiPosRepository,
    internal val settingsRepo: SettingsRepository
) : ViewModel() {

    /**
     * The value is null until the repository first emits, so null means not loaded yet rather than
     * not activated. The upstream stays collected for 5 s after the last subscriber leaves.
     */
    val licenseState: StateFlow<LicenseState?> = licenseRepo.licenseFlow
        .map { it }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    internal val _loginState = MutableStateFlow<LoginState>(LoginState.Idle)
    val loginState: StateFlow<LoginState> = _loginState.asStateFlow()

    // Emits once after a successful login has been fully applied.
    internal val _loginSuccessEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val loginSuccessEvent: SharedFlow<Unit> = _loginSuccessEvent.asSharedFlow()

    // Emits the number of items still unsynced when a logout is refused
    // because pending data could not be uploaded in time.
    internal val _logoutBlockedEvent = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val logoutBlockedEvent: SharedFlow<Int> = _logoutBlockedEvent.asSharedFlow()

    // Emits when a logout is attempted while a counter session is still open.
    internal val _logoutCounterOpenEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val logoutCounterOpenEvent: SharedFlow<Unit> = _logoutCounterOpenEvent.asSharedFlow()

    /**
     * Read once at construction and reused for every login and verify call.
     */
    val deviceId: String = SupabaseAuth.getOrCreateDeviceId(application)

    /** [deviceId], for the callers that ask for it by a getter. */
    @JvmName("deviceIdNow") fun getDeviceId(): String = deviceId

    // Upper bound for the pre-logout flush wait.
    private val FLUSH_TIMEOUT_MS = 25_000L

    // Maximum number of unsynced sales fetched when counting pending rows.
    private val COUNT_LIMIT = 5000

    // ── Verification State ────────────────────────────────────────────────────

    internal val _verificationState: MutableStateFlow<VerificationState> = MutableStateFlow(
        OfflineLock.getStatus().let { status ->
            when (status.state) {
                // The initial value is read synchronously from OfflineLock, so the UI has a
                // verification state before any check runs.
                OfflineLock.State.VALID -> VerificationState.Valid
                OfflineLock.State.GRACE -> VerificationState.Grace(status.graceEndsMs, status.millisOverdue)
                OfflineLock.State.LOCKED -> VerificationState.Locked(status.millisOverdue)
                OfflineLock.State.NEVER_VERIFIED -> VerificationState.NeverVerified
            }
        }
    )
    val verificationState: StateFlow<VerificationState> = _verificationState.asStateFlow()

    private val _isVerifying = MutableStateFlow(false)
    val isVerifying: StateFlow<Boolean> = _isVerifying.asStateFlow()

    // Time of the last verification attempt; while VALID, re-verification
    // happens at most once per 5 minutes (see checkVerification).
    private var lastVerifyAttemptMs = 0L

    init {
        // Auto-activate the license when a user session is present, unless a
        // logout is in progress or an earlier activation failed.
        viewModelScope.launch {
            // This runs on every license emission. The !isActivated guard stops activate() from
            // running again once the state it produces is activated.
            licenseRepo.licenseFlow.collect { state ->
                val logoutInProgress = SupabaseAuth.isLoggingOut
                // The email check guarantees a non-blank email, so the "" fallback below is never
                // passed. Missing fields fall back to "active" and "trial".
                if (!SupabaseAuth.userEmail.isNullOrBlank() && !state.isActivated
                    && !logoutInProgress && !SupabaseAuth.activationFailed) {
                    android.util.Log.d("LicenseViewModel", "Auto-activating: userEmail=${SupabaseAuth.userEmail}, deviceId=$deviceId")
                    licenseRepo.activate(
                        email = SupabaseAuth.userEmail ?: "",
                        businessName = state.businessName ?: "",
                        expiresAtMs = state.licenseExpiresAtMs,
                        subscriptionStatus = state.subscriptionStatus ?: "active",
                        subscriptionPlan = state.subscriptionPlan ?: "trial",
                        dealerName = state.dealerName ?: ""
                    )
                } else if (logoutInProgress) {
                    android.util.Log.d("LicenseViewModel", "Skipping auto-activation — logout in progress")
                }
            }
        }
        // Mirrors the ODS add-on entitlement into the order display (OdsOrders / OdsService).
        viewModelScope.launch {
            LicenseStateFlow(licenseRepo.licenseFlow).collect(LicenseStateCollector(this@LicenseViewModel))
        }
    }

    // ── Login & Device Registration ───────────────────────────────────────────

    /**
     * Authenticates with Supabase and verifies this device.
     */
    fun loginAndActivate(email: String, password: String) {
        // Guard against double-tap.
        if (_loginState.value is LoginState.Loading) return
        // Set before launching, so a second tap on the main thread already sees Loading and
        // returns.
        _loginState.value = LoginState.Loading

        viewModelScope.launch {
            performLogin(email, password)
        }
    }

    private suspend fun performLogin(email: String, password: String) {
        val result = loginAndVerifyDevice(email, password, deviceId)
        when (result) {
            is SupabaseAuth.LoginResult.Success -> {
                licenseRepo.activate(
                    email = result.email,
                    businessName = result.businessName,
                    expiresAtMs = result.licenseExpiresAtMs,
                    subscriptionStatus = result.subscriptionStatus,
                    subscriptionPlan = result.subscriptionPlan,
                    dealerName = result.dealerName,
                    freeProductLimit = result.freeProductLimit
                )
                // Seed business info, barcode config and POS settings from
                // the server response.
                settingsRepo.applyCloudBusinessInfo(
                    businessName = result.businessName,
                    businessAddress = result.businessAddress,
                    businessPhone = result.businessPhone,
                    businessRegNo = result.businessRegNo
                )
                settingsRepo.applyCloudBarcodeSettings(result.barcodeSettingsJson)
                settingsRepo.applyCloudPosSettings(result.posSettingsJson)
                // Verification runs before the success event, so the lock window is recorded
                // first. Its outcome doesn't block the event.
                doOnlineVerification()
                // loginSuccessEvent has no replay, so an event emitted while nothing is collecting
                // is lost.
                _loginState.value = LoginState.Idle
                // Signal the Login screen that login succeeded.
                _loginSuccessEvent.tryEmit(Unit)
            }
            is SupabaseAuth.LoginResult.MultipleBusinesses -> {
                _loginState.value = LoginState.SelectBusiness(result.businesses)
            }
            is SupabaseAuth.LoginResult.DeviceNotRegistered -> {
                _loginState.value = LoginState.DeviceNotRegistered
            }
            is SupabaseAuth.LoginResult.DeviceLimitReached -> {
                _loginState.value = LoginState.Error(
                    "This business already has a device signed in. " +
                    "Multi-device access requires a Premium subscription."
                )
            }
            is SupabaseAuth.LoginResult.Error -> {
                _loginState.value = LoginState.Error(result.message)
            }
            else -> Unit
        }
    }

    /**
     * Called when user confirms a business selection from the picker dialog.
     */
    fun confirmBusinessSelection(info: SupabaseAuth.BusinessInfo) {
        // This needs userEmail from an earlier login step. Without it the call returns silently
        // and loginState is left unchanged.
        val email = SupabaseAuth.userEmail ?: return
        _loginState.value = LoginState.Loading

        // The chosen business is activated through confirm_device_login
        // (ConfirmBusinessSelection.kt); the saved session from the first step stays in use.
        viewModelScope.launch {
            confirmBusinessSelection(info, email)
        }
    }

    /**
     * Logs this device out. Unless [force] is set, logout is refused while a
     * counter session is open or while data is still unsynced after a
     * best-effort flush. [initiatedByUser] only marks a tap on Sign Out in the log; a user's
     * logout is not forced.
     */
    fun logout(force: Boolean = false, initiatedByUser: Boolean = false) {
        AppLogger.i("LicenseViewModel", "Logout requested (force=$force, byUser=$initiatedByUser)")
        viewModelScope.launch {
            // The open counter session is checked first so this refusal comes back at once,
            // without waiting up to FLUSH_TIMEOUT_MS for the flush. The open counter is recorded
            // in the settings (counterIsOpen) when the counter is opened.
            if (!force && (SupabaseAuth.isInActiveSession || settingsRepo.getSettings().counterIsOpen)) {
                _logoutCounterOpenEvent.tryEmit(Unit)
                return@launch
            }

            if (!force) {
                val flush = flushUnsyncedBeforeLogout()
                if (!flush.complete) {
                    _logoutBlockedEvent.tryEmit(flush.remaining)
                    return@launch
                }
            }

            // With force set, both checks are skipped and local data is wiped even if items are
            // still unsynced.
            stopMultiDeviceServices()
            SupabaseAuth.logout()
            OfflineLock.clear()
            // After deactivate(), the init collector sees a non-activated state. Only the
            // isLoggingOut and activationFailed flags, or a blank userEmail, keep it from
            // re-activating.
            licenseRepo.deactivate()
            wiPosRepo.resetAll()
            settingsRepo.clearAll()
            _loginState.value = LoginState.Idle
            _verificationState.value = VerificationState.NeverVerified
        }
    }

    /** Stops the hub, LAN client and ODS services; failures are ignored. */
    internal fun stopMultiDeviceServices() {
        runCatching { HubService.stop(application) }
        runCatching { LanClient.stop() }
        runCatching { OdsService.stop(application) }
    }

    /**
     * Falls back to STANDALONE when the hub add-on is no longer active and
     * the device still has a multi-device role, then pushes the roster.
     */
    private fun revertHubRoleIfUnentitled(hubEnabled: Boolean) {
        // Nothing changes while the hub add-on is active, or when the device is already
        // STANDALONE.
        if (hubEnabled) return
        if (SupabaseAuth.deviceRole == SupabaseAuth.DeviceRole.STANDALONE) return
        AppLogger.w(
            "LicenseViewModel",
            "Hub add-on inactive \u2014 reverting ${SupabaseAuth.deviceRole} to STANDALONE"
        )
        stopMultiDeviceServices()
        SupabaseAuth.deviceRole = SupabaseAuth.DeviceRole.STANDALONE
        // The paired main device is cleared along with the role, so a standalone device keeps no
        // pairing.
        SupabaseAuth.pairedMainDeviceId = null
        // This is launched separately because this function isn't suspending. A failed push is
        // swallowed and not retried.
        viewModelScope.launch {
            runCatching { SupabaseSync.pushDeviceRoster(deviceId) }
        }
    }

    /**
     * Result of the pre-logout flush: [complete] is true when nothing is left
     * unsynced; otherwise [remaining] is the count of items still pending.
     */
    internal data class FlushResult(val complete: Boolean, val remaining: Int)

    /**
     * Pushes what it can (LicenseViewModel.kt), gives pending sales up to [FLUSH_TIMEOUT_MS] to
     * sync, then counts what is still unsynced. Customers are not counted on satellite devices;
     * dirty settings count as one item.
     */
    internal suspend fun flushUnsyncedBeforeLogout(): FlushResult {
        pushUnsyncedBeforeLogout()
        /**
         * Only sales are polled here, once a second, for at most 25 seconds. On timeout the null
         * result is dropped and the count below runs anyway, so a slow upload shows up as a
         * nonzero remaining count rather than an error.
         */
        withTimeoutOrNull(FLUSH_TIMEOUT_MS) {
            while (true) {
                // Wait for pending sales to drain.
                val hasUnsyncedSales = wiPosRepo.getUnsyncedSales(COUNT_LIMIT).isNotEmpty()
                if (!hasUnsyncedSales) break
                kotlinx.coroutines.delay(1000)
            }
        }
        /**
         * Counted again after the wait, so the result reflects whatever synced during it. Sales
         * count at most COUNT_LIMIT, so 7000 pending sales report as 5000.
         */
        val salesLeft = wiPosRepo.getUnsyncedSales(COUNT_LIMIT).size
        val sessionsLeft = wiPosRepo.getUnsyncedSessions().size
        val kioskSessionsLeft = wiPosRepo.getUnsyncedKioskSessions().size
        val rolesLeft = wiPosRepo.getUnsyncedRoles().size
        val employeesLeft = wiPosRepo.getUnsyncedEmployees().size
        /**
         * Satellite devices never block logout on customers, because their customer count is
         * always zero.
         */
        val customersLeft = if (SupabaseAuth.isSatellite()) 0 else wiPosRepo.getUnsyncedCustomers().size
        /**
         * Dirty settings add exactly 1, however many fields changed. For example, 3 sales plus
         * dirty settings gives remaining = 4.
         */
        val settingsLeft = if (settingsRepo.isSettingsDirty()) 1 else 0 // treat as a single pending row until it actually syncs
        val remaining = salesLeft + sessionsLeft + kioskSessionsLeft + rolesLeft + employeesLeft +
            customersLeft + settingsLeft
        return FlushResult(complete = remaining == 0, remaining = remaining)
    }

    fun clearLoginError() {
        _loginState.value = LoginState.Idle
    }

    /** Re-verify device to get latest license status and extend offline window. */
    fun refreshLicense() {
        viewModelScope.launch {
            doOnlineVerification()
        }
    }

    // ── Timer-based Verification ──────────────────────────────────────────────

    /**
     * Checks OfflineLock status; triggers online verify if:
     *   - state is VALID but > 5 minutes since last check
     *   - state is anything other than VALID (always attempt re-verification)
     */
    fun checkVerification() {
        viewModelScope.launch {
            val isActivated = licenseRepo.licenseFlow.first().isActivated
            // No verification happens until the license is activated.
            if (!isActivated) return@launch

            val status = OfflineLock.getStatus()
            val uiState = when (status.state) {
                OfflineLock.State.VALID -> VerificationState.Valid
                OfflineLock.State.GRACE -> VerificationState.Grace(status.graceEndsMs, status.millisOverdue)
                OfflineLock.State.LOCKED -> VerificationState.Locked(status.millisOverdue)
                OfflineLock.State.NEVER_VERIFIED -> VerificationState.NeverVerified
            }
            // The UI state is refreshed from the local lock before any network call, so a lapsed
            // window shows even while offline.
            _verificationState.value = uiState

            val now = System.currentTimeMillis()
            val shouldVerifyOnline = when {
                // Any state other than VALID verifies on every check. For VALID,
                // lastVerifyAttemptMs starts at 0, so the first check always verifies; after that,
                // a check 4 minutes after the last attempt is skipped and one 6 minutes after it
                // runs.
                status.state != OfflineLock.State.VALID -> true  // always attempt unless Valid
                (now - lastVerifyAttemptMs) > 5 * 60 * 1_000L -> true  // every 5 min for Valid
                else -> false
            }
            if (!shouldVerifyOnline) return@launch

            doOnlineVerification()
        }
    }

    /**
     * Re-verifies the device on demand; ignored while a verification is
     * already running.
     */
    fun retryVerification() {
        // This guard covers only retryVerification. checkVerification and refreshLicense call
        // doOnlineVerification without checking it.
        if (_isVerifying.value) return  // prevent double-tap
        viewModelScope.launch {
            lastVerifyAttemptMs = System.currentTimeMillis()
            _isVerifying.value = true
            // On DeviceInactive this path signs out and clears the license but, unlike
            // doOnlineVerification, it neither flushes nor resets wiPosRepo or settingsRepo.
            when (val result = SupabaseAuth.callVerifyDevice(deviceId)) {
                is SupabaseAuth.VerifyResult.Success -> {
                    OfflineLock.recordVerification(result.validUntilMs, result.serverTimeMs)
                    // Zero means the server sent no expiry, so the stored value is kept.
                    if (result.licenseExpiresAtMs != 0L) {
                        licenseRepo.updateLicenseExpiry(result.licenseExpiresAtMs)
                    }
                    licenseRepo.updateSubscriptionInfo(
                        result.subscriptionStatus,
                        result.subscriptionPlan,
                        result.dealerName,
                        result.kioskEnabled,
                        result.fnbEnabled,
                        result.customerEnabled,
                        result.hubEnabled,
                        result.hubSeats,
                        result.odsEnabled,
                        result.serviceEnabled,
                        result.freeProductLimit
                    )
                    // This runs after subscription info is stored, using the same hubEnabled flag.
                    revertHubRoleIfUnentitled(result.hubEnabled)
                    _verificationState.value = VerificationState.Valid
                    _isVerifying.value = false
                }
                is SupabaseAuth.VerifyResult.DeviceInactive -> {
                    // Device was deactivated on the server: sign out locally.
                    stopMultiDeviceServices()
                    SupabaseAuth.logout()
                    OfflineLock.clear()
                    licenseRepo.deactivate()
                    _verificationState.value = VerificationState.NeverVerified
                    _isVerifying.value = false
                }
                is SupabaseAuth.VerifyResult.NetworkError -> {
                    // Any state other than GRACE shows as Locked here, including VALID and
                    // NEVER_VERIFIED.
                    val updated = OfflineLock.getStatus()
                    _verificationState.value = when (updated.state) {
                        OfflineLock.State.GRACE -> VerificationState.Grace(updated.graceEndsMs, updated.millisOverdue)
                        else -> VerificationState.Locked(updated.millisOverdue)
                    }
                    _isVerifying.value = false
                }
                is SupabaseAuth.VerifyResult.AuthError -> {
                    // Server rejected the session: require a new login unless
                    // the device is still within its grace period.
                    val updated = OfflineLock.getStatus()
                    // Only GRACE keeps the device usable. VALID also falls through to
                    // SessionExpired here, unlike in doOnlineVerification.
                    _verificationState.value = when (updated.state) {
                        OfflineLock.State.GRACE -> VerificationState.Grace(updated.graceEndsMs, updated.millisOverdue)
                        else -> VerificationState.SessionExpired(updated.millisOverdue)
                    }
                    _isVerifying.value = false
                }
            }
        }
    }

    internal suspend fun doOnlineVerification() {
        // The timestamp is set before the call, so failed attempts also count toward the 5-minute
        // throttle in checkVerification.
        lastVerifyAttemptMs = System.currentTimeMillis()
        _isVerifying.value = true

        when (val result = SupabaseAuth.callVerifyDevice(deviceId)) {
            is SupabaseAuth.VerifyResult.Success -> {
                OfflineLock.recordVerification(result.validUntilMs, result.serverTimeMs)
                // Refresh the stored license expiry.
                if (result.licenseExpiresAtMs != 0L) {
                    licenseRepo.updateLicenseExpiry(result.licenseExpiresAtMs)
                }
                licenseRepo.updateSubscriptionInfo(
                    result.subscriptionStatus,
                    result.subscriptionPlan,
                    result.dealerName,
                    result.kioskEnabled,
                    result.fnbEnabled,
                    result.customerEnabled,
                    result.hubEnabled,
                    result.hubSeats,
                    result.odsEnabled,
                    result.serviceEnabled,
                    result.freeProductLimit
                )
                revertHubRoleIfUnentitled(result.hubEnabled)
                _verificationState.value = VerificationState.Valid
                _isVerifying.value = false
            }
            is SupabaseAuth.VerifyResult.DeviceInactive -> {
                // Device was deactivated on the server: flush what can still
                // sync, then sign out and wipe local data.
                flushUnsyncedBeforeLogout()
                stopMultiDeviceServices()
                SupabaseAuth.logout()
                OfflineLock.clear()
                licenseRepo.deactivate()
                wiPosRepo.resetAll()
                settingsRepo.clearAll()
                _loginState.value = LoginState.Idle
                _verificationState.value = VerificationState.NeverVerified
                _isVerifying.value = false
            }
            is SupabaseAuth.VerifyResult.NetworkError -> {
                val status = OfflineLock.getStatus()
                _verificationState.value = when (status.state) {
                    OfflineLock.State.VALID -> VerificationState.Valid
                    OfflineLock.State.GRACE -> VerificationState.Grace(status.graceEndsMs, status.millisOverdue)
                    OfflineLock.State.LOCKED -> VerificationState.Locked(status.millisOverdue)
                    // A device that was never verified and cannot reach the server is shown as
                    // locked, with zero overdue time.
                    OfflineLock.State.NEVER_VERIFIED -> VerificationState.Locked(0L)
                }
                _isVerifying.value = false
            }
            is SupabaseAuth.VerifyResult.AuthError -> {
                // Server rejected the session: require a new login unless
                // still valid or within the grace period.
                val status = OfflineLock.getStatus()
                _verificationState.value = when (status.state) {
                    OfflineLock.State.VALID -> VerificationState.Valid
                    OfflineLock.State.GRACE -> VerificationState.Grace(status.graceEndsMs, status.millisOverdue)
                    else -> VerificationState.SessionExpired(status.millisOverdue)
                }
                _isVerifying.value = false
            }
        }
    }
}
