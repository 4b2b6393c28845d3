/*
 * Builds the app's root Compose UI: an update console and logout prompts sit on top of everything,
 * and below them a chain of gates decides what the rest of the screen shows. Nothing further
 * renders until the license state loads. After that, an inactive license shows the login screen,
 * and a locked or unverified cloud check shows a lock screen. Only then does the user pick a
 * device role, after which a cloud inventory import prompt, an employee PIN sign-in and per-module
 * PIN checks guard navigation. Navigation state is held in saveable locals here, passed to the
 * bottom bar and main content as values plus setter lambdas, and copied into the activity after
 * each composition.
 */
package com.syterix.wipos

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.lan.ConnectToMainScreen
import com.syterix.wipos.model.Permission
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.ui.LockScreen
import com.syterix.wipos.ui.LoginScreen
import com.syterix.wipos.ui.PinPadDialog
import com.syterix.wipos.ui.RoleSelectionScreen
import com.syterix.wipos.ui.UpdateConsoleDialog
import com.syterix.wipos.util.isPremium
import com.syterix.wipos.viewmodel.CloudImportState
import com.syterix.wipos.viewmodel.EmployeeAuth
import com.syterix.wipos.viewmodel.VerificationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Root composable for the activity. Every piece of UI state here is a composition-local
 * `remember`/`rememberSaveable` value, so the gates below are evaluated again on each
 * recomposition. Only their remembered flags decide whether a step is skipped.
 */
@Composable
internal fun OnCreateContent(
    activity: MainActivity,
    repository: WiPosRepository
) {
        // The Box fills the screen and pads around display cutouts. Dialogs declared inside it are
        // windows of their own, so they sit above whatever gate branch is showing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .displayCutoutPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
                // Coroutine scope tied to this composable's lifetime. Downloads and role choices
                // launched from click handlers run in it, and they are cancelled only when
                // OnCreateContent leaves composition, not when the dialog or button that started
                // them disappears.
                val scope = rememberCoroutineScope()
                // These five states form the update console's model. `checkForUpdates` and
                // `onDismiss` both reset all of them together, so a new check never shows logs or
                // update info left over from an earlier one.
                val showUpdateConsole = remember { mutableStateOf(false) }
                // A snapshot state list, so appending a log line from a coroutine recomposes the
                // console without replacing the list.
                val consoleLogs = remember { mutableStateListOf<String>() }
                val consoleIsDone = remember { mutableStateOf(false) }
                // Null means the last check found nothing to install, or has not finished yet.
                // `consoleIsDone` tells these two cases apart.
                val consoleUpdateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
                // Becomes 0 when the user approves an install, and after that takes whatever
                // values the download callback reports.
                val downloadProgress = remember { mutableIntStateOf(-1) } // -1 = no download in progress

                // Resets the update console and runs the OTA check in the given scope.
                fun checkForUpdates(scope: CoroutineScope) {
                    // The state is cleared before the dialog is shown and before the coroutine
                    // starts. A check started again from the main content therefore begins with an
                    // empty console instead of adding to the old logs.
                    consoleLogs.clear()
                    consoleUpdateInfo.value = null
                    consoleIsDone.value = false
                    downloadProgress.intValue = -1
                    // The console opens at once, and log lines stream in as the checker reports
                    // them through the callback.
                    showUpdateConsole.value = true
                    scope.launch {
                        // `checkForUpdate` suspends until the check finishes. The lambda appends
                        // every progress message to the visible log as it arrives.
                        val info = UpdateChecker.checkForUpdate { consoleLogs.add(it) }
                        consoleUpdateInfo.value = info
                        // Set only after `info` is stored, so when the dialog first sees `isDone`
                        // as true, it already knows whether there is an update to offer.
                        consoleIsDone.value = true
                    }
                }

                // Keyed on Unit, so it starts once when this composable enters composition and is
                // not restarted by recompositions.
                LaunchedEffect(Unit) {
                    // Start session heartbeat to keep device registered
                    activity.startSessionHeartbeat()
                }

                // Count of unsynced records reported when a logout was blocked; null = no dialog.
                // Each emitted count replaces the previous one.
                val unsyncedLogoutCount = remember { mutableStateOf<Int?>(null) }
                LaunchedEffect(Unit) {
                    activity.licenseViewModel.logoutBlockedEvent.collect { unsyncedLogoutCount.value = it }
                }
                val unsyncedCount = unsyncedLogoutCount.value
                if (unsyncedCount != null) {
                    // Signing out anyway forces the logout; Cancel only closes the dialog.
                    AlertDialog(
                        onDismissRequest = ResetUnsyncedLogoutCountClick(unsyncedLogoutCount),
                        confirmButton = {
                            TextButton(onClick = LogoutClickHandler(activity, unsyncedLogoutCount)) {
                                Text("Sign out anyway", color = androidx.compose.ui.graphics.Color.Red, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                            }
                        },
                        dismissButton = { UnsyncedLogoutTextButton(unsyncedLogoutCount) },
                        title = { Text("Unsynced records") },
                        text = { UnsyncedLogoutWarning(unsyncedCount, unsyncedCount != 1) }
                    )
                }

                // Flag for the open-shift logout prompt; any event opens it.
                val counterOpenOnLogout = remember { mutableStateOf(false) }
                LogoutCounterOpenCollector(activity, counterOpenOnLogout)
                if (counterOpenOnLogout.value) {
                    AlertDialog(
                        onDismissRequest = ResetCounterOpenOnLogout(counterOpenOnLogout),
                        confirmButton = { CounterOpenOnLogoutButton(counterOpenOnLogout) },
                        title = {
                            Text("A shift is currently open")
                        },
                        text = {
                            Text(
                                "Please go to Settings > Session & Cashier to close out the shift before logging out."
                            )
                        }
                    )
                }

                // Run OTA check in background
                LaunchedEffect(Unit) {
                    // Passes the effect's own scope, so this first automatic check is cancelled if
                    // the composable leaves composition. Manual checks from the main content use
                    // the remembered `scope` instead.
                    checkForUpdates(this)
                }

                // The console can be shown no matter where the gate chain below stands, including
                // before the license state loads.
                if (showUpdateConsole.value) {
                    // Copied to a local so `hasUpdate` reads one consistent value during this
                    // composition.
                    val info = consoleUpdateInfo.value
                    // Approval is offered only when an update was found and no download has
                    // started. Once `onApprove` sets the progress to 0, `hasUpdate` turns false
                    // and the approve action is gone for the rest of this console session.
                    UpdateConsoleDialog(
                        logs = consoleLogs,
                        isDone = consoleIsDone.value,
                        downloadProgress = downloadProgress.intValue,
                        hasUpdate = info != null && downloadProgress.intValue == -1,
                        onApprove = {
                            val update = consoleUpdateInfo.value
                            if (update != null) {
                                // Moving progress off -1 switches the dialog into download mode,
                                // and resetting `consoleIsDone` marks the console busy again until
                                // the install call returns.
                                downloadProgress.intValue = 0
                                consoleIsDone.value = false
                                // Runs in the composable-wide scope, so closing the console does
                                // not cancel a download that is already running.
                                scope.launch {
                                    UpdateChecker.downloadAndInstall(
                                        activity,
                                        update,
                                        { consoleLogs.add(it) }
                                    ) { downloadProgress.intValue = it }
                                    // Reached after `downloadAndInstall` returns, whatever its
                                    // outcome, which hands control back to the dismiss action.
                                    consoleIsDone.value = true
                                }
                            }
                        },
                        onDismiss = {
                            consoleLogs.clear()
                            showUpdateConsole.value = false
                            consoleUpdateInfo.value = null
                            consoleIsDone.value = false
                            downloadProgress.intValue = -1
                        }
                    )
                }

                // The license view model drives every gate below. Its StateFlows are collected
                // into Compose state, so a change in license, login or verification state
                // recomposes from here down.
                val licenseViewModel = activity.licenseViewModel
                val licenseStateRef = licenseViewModel.licenseState.collectAsState()
                val licenseState by licenseStateRef
                // Keyed on `isActivated`, so it re-runs when activation changes, for example from
                // false to true after login, and then triggers a network verification with an
                // empty completion callback.
                LaunchedEffect(licenseState?.isActivated) {
                    if (licenseState?.isActivated == true) {
                        activity.licenseViewModel.checkVerification()
                    }
                    // An activated till loads its HitPay key on every start, not only after a
                    // sign-in.
                    LoadHitPayConfigIfActivatedAction(activity, licenseStateRef).invoke()
                }

                // A null license state means it has not loaded yet. Rendering nothing here keeps
                // the login or lock screen from flashing before the real state is known.
                if (licenseState == null) {
                    // Suppress the initial UI render until the license state is loaded.
                } else {
                    // `licenseState` is a delegated property that is read again on each access, so
                    // it cannot be smart-cast. The branches below use `!!`, relying on this
                    // non-null branch.
                    val viewModel = activity.licenseViewModel
                    val loginState by viewModel.loginState.collectAsState()

                    // The first gate is activation. Until the license is activated, only the login
                    // screen is shown, and its callbacks forward the entered credentials and form
                    // data to the view model.
                    when {
                        !licenseState!!.isActivated -> LoginScreen(
                            deviceId = viewModel.deviceId,
                            loginState = loginState,
                            onLogin = LoginAndActivateAction(activity),
                            onSelectBusiness = ConfirmBusinessSelectionAction(activity),
                            onClearError = ClearLicenseLoginErrorAction(activity),
                        )

                        else -> {
                            // ── Cloud Verification Gate ────────────────
                            val verificationState by activity.licenseViewModel.verificationState.collectAsState()
                            // True while a verification request is running. The lock screen uses
                            // it to reflect that a retry is in progress.
                            val isVerifying by activity.licenseViewModel.isVerifying.collectAsState()
                            // A plain `remember`, declared outside the `when`, so it survives
                            // changes of verification state while activated. It resets when the
                            // activity is recreated, which brings the grace warning back.
                            val graceDismissed = remember { mutableStateOf(false) }

                            when {
                                // These three states are hard locks. Exit kills the process, so
                                // the only ways forward are a successful verification or signing
                                // out.
                                verificationState is VerificationState.Locked ||
                                verificationState is VerificationState.SessionExpired ||
                                verificationState is VerificationState.NeverVerified -> {
                                    // ── LOCKED — No POS access until verified ──
                                    LockScreen(
                                        state           = verificationState,
                                        isVerifying     = isVerifying,
                                        onRetry         = RetryLicenseVerificationAction(activity),
                                        onContinueDespiteGrace = { android.os.Process.killProcess(android.os.Process.myPid()) },
                                        onSignOut       = LogoutAction(activity),
                                        userEmail       = SupabaseAuth.userEmail
                                    )
                                }

                                // In grace the same lock screen is shown, but Exit only sets
                                // `graceDismissed`, which falls through to the full app on the
                                // next recomposition.
                                verificationState is VerificationState.Grace && !graceDismissed.value -> {
                                    // ── GRACE PERIOD — dismissible warning, then full POS ──
                                    LockScreen(
                                        state           = verificationState,
                                        isVerifying     = isVerifying,
                                        onRetry         = RetryVerificationAgainAction(activity),
                                        // In grace, continuing only dismisses the warning.
                                        onContinueDespiteGrace = DismissGraceAction(graceDismissed),
                                        onSignOut       = LogoutAction(activity),
                                        userEmail       = SupabaseAuth.userEmail
                                    )
                                }

                                else -> {
                                    // ── VERIFIED or GRACE (dismissed) → normal app ──

                                    // ── Mode Selection Menu (Post-Login) ────────────────
                                    // A role confirmed earlier, or any hub role, skips the picker on later starts.
                                    val roleConfirmed = remember { RoleConfirmedInit() }
                                    // Once the role is known, at the start or when the picker
                                    // confirms it, the hub, LAN link and order display restart as
                                    // the role needs.
                                    LaunchedEffect(roleConfirmed.value) {
                                        if (roleConfirmed.value) RestartServicesIfConnectedAction(activity).invoke()
                                    }
                                    if (!roleConfirmed.value) {
                                        // Switches between the role picker and the pairing screen.
                                        // Pressing Back on the pairing screen returns to the
                                        // picker without confirming a role.
                                        val roleSetupPairing = remember { RoleSetupPairingInit() }
                                        if (roleSetupPairing.value) {
                                            ConnectToMainScreen(
                                                deviceId = activity.licenseViewModel.deviceId,
                                                onBack = EndRoleSetupAction(roleSetupPairing),
                                                onPaired = ConfirmDeviceRoleAction(scope, activity, roleConfirmed),
                                            )
                                        } else {
                                            // Standalone and main confirm the role at once; a
                                            // satellite pairs with its main first. `hubEnabled`
                                            // comes from the license.
                                            RoleSelectionScreen(
                                                onStandalone = ConfirmDeviceRoleAction(scope, activity, roleConfirmed),
                                                onMain = {
                                                    SupabaseAuth.setDeviceRole(SupabaseAuth.DeviceRole.MAIN)
                                                    ConfirmDeviceRoleAction(scope, activity, roleConfirmed).invoke()
                                                },
                                                onSub = { roleSetupPairing.value = true },
                                                hubEnabled = licenseState!!.hubEnabled
                                            )
                                        }
                                    } else {
                                        // ── Cloud-Only Import ──
                                        val cloudImportState by activity.inventoryViewModel
                                            .cloudImportState.collectAsState()

                                        // Binding the state to a local `val` lets
                                        // `state.productCount` and `categoryCount` be read through
                                        // a smart cast in the Available branch.
                                        when (val state = cloudImportState) {
                                            is CloudImportState.Available -> {
                                                // Prompt the user to import cloud inventory
                                                AlertDialog(
                                                    onDismissRequest = {
                                                        activity.inventoryViewModel.dismissCloudImport()
                                                    },
                                                    confirmButton = {
                                                        TextButton(onClick = {
                                                            activity.inventoryViewModel.runCloudImport()
                                                        }) { Text("Import Inventory", color = MaterialTheme.colorScheme.primary) }
                                                    },
                                                    dismissButton = {
                                                        TextButton(onClick = {
                                                            activity.inventoryViewModel.dismissCloudImport()
                                                        }) { Text("Not Now") }
                                                    },
                                                    title = { Text("Cloud Inventory Found") },
                                                    text = {
                                                        Text("${state.productCount} products from ${state.categoryCount} categories " +
                                                            "were found in your cloud account. Import them now?")
                                                    }
                                                )
                                            }
                                            is CloudImportState.Checking,
                                            is CloudImportState.Importing -> {
                                                // Empty dismiss and confirm handlers make this a
                                                // blocking progress dialog: it stays until the
                                                // import state leaves Checking or Importing.
                                                AlertDialog(
                                                    onDismissRequest = {},
                                                    confirmButton = {},
                                                    title = {
                                                        Text(
                                                            if (state is CloudImportState.Importing) "Importing Inventory..."
                                                            else "Checking Cloud Inventory..."
                                                        )
                                                    },
                                                    text = { CircularProgressIndicator() }
                                                )
                                            }
                                            else -> { /* Done / Idle — no UI */ }
                                        }

                                        // ── Main Navigation ────────────────────────────────
                                        // The shell opens on checkout.
                                        val currentScreen = remember { CurrentScreenInit() }
                                        // The screen F&B was opened from, where its Back returns
                                        val fnbEntryScreen = remember { FnbEntryScreenInit() }
                                        // The screen the add-ons store was opened from
                                        val addOnsEntryScreen = remember { AddOnsEntryScreenInit() }
                                        // Marketplace package to display on the SUBSCRIPTION screen
                                        val selectedPackageId = remember { SelectedPackageIdInit() }
                                        // Taken once per composition from the current license
                                        // state and passed down. The callbacks below read
                                        // `licenseState` again at click time instead.
                                        val isPremium = licenseState!!.isPremium()
                                        val licenseStateHolder = viewModel.licenseState.collectAsState()

                                        // ── Apply the preferred default view once ────────────────
                                        val appliedFnbDefaultView = remember { AppliedFnbDefaultViewInit() }
                                        // Applies the preferred default view once.
                                        // `appliedFnbDefaultView` is saveable, so after recreation
                                        // this effect runs but does not override the screen that
                                        // was restored.
                                        LaunchedEffect(Unit) {
                                            // The flag is set before suspending on the preference
                                            // read, so a restart of this effect while the read is
                                            // pending cannot apply the default twice.
                                            if (!appliedFnbDefaultView.value) {
                                                appliedFnbDefaultView.value = true
                                                // Only the first value of the preference flow is
                                                // used. Later changes to the preference do not move
                                                // the user.
                                                val fnbDefaultView = activity.settingsViewModel.prefDefaultView.first()
                                                // A premium user who chose F&B as the default view
                                                // starts there; Back from F&B leads to checkout.
                                                if (fnbDefaultView && licenseState!!.isPremium()) {
                                                    NavigateToFnbEntry(currentScreen, fnbEntryScreen).invoke()
                                                }
                                            }
                                        }

                                        // Runs after every successful composition, so the activity
                                        // always holds the screen currently shown, including null
                                        // for home.
                                        SideEffect {
                                            activity.currentScreen = currentScreen.value
                                            // The hardware scanner types into the cart on checkout
                                            // and into the kiosk's cart in kiosk mode.
                                            activity.posScreenActive = currentScreen.value == AppScreen.CHECKOUT
                                            activity.kioskScanActive = currentScreen.value == AppScreen.KIOSK
                                        }

                                        // ── Cashier Role System ────────────────────────────────────────────
                                        val employees = activity.employeeViewModel.employees.collectAsState()

                                        // Employee currently authorized at the register
                                        val lastAuth = remember { mutableStateOf<EmployeeAuth?>(null) }

                                        // A synthetic employee, created once and reused, that
                                        // stands for whoever entered the admin passcode, so every
                                        // admin sign-in yields the same Employee instance.
                                        val adminOverrideEmployee = remember {
                                            Employee("admin-override", "Admin", "", "", "", true)
                                        }
                                        // Settings snapshot used by the PIN checks and the display
                                        // sync. Because it is collected state, a changed admin
                                        // passcode applies to the next verification.
                                        val settingsForAuth = activity.settingsViewModel.settings.collectAsState()

                                        // ── PIN gate state ─────────────────────────────────────────────────
                                        // The target and permissions are set and cleared together;
                                        // the PIN dialog shows only while both are non-null.
                                        val pendingTarget = remember { mutableStateOf<AppScreen?>(null) }
                                        val pendingModuleName = remember { mutableStateOf<String?>("") }
                                        val pendingPermissions = remember { mutableStateOf<Set<Permission>?>(null) }

                                        // Admin passcode grants every permission; with no passcode set,
                                        // any valid employee PIN does too. Otherwise the employee needs
                                        // at least one of the requested permissions.
                                        suspend fun verifyPin(pin: String, permissions: Set<Permission>): EmployeeAuth? {
                                            // With no admin passcode, the requested permissions
                                            // are ignored: any PIN that `tryPin` accepts is given
                                            // every permission.
                                            if (settingsForAuth.value.adminPasscode.isEmpty()) {
                                                val auth = activity.employeeViewModel.tryPin(pin)
                                                return auth?.let { EmployeeAuth(it.employee, Permission.entries.toSet()) }
                                            }
                                            // The passcode is checked before the employee lookup,
                                            // so an employee PIN equal to the passcode signs in as
                                            // the admin override, not as that employee.
                                            if (pin == settingsForAuth.value.adminPasscode) {
                                                return EmployeeAuth(adminOverrideEmployee, Permission.entries.toSet())
                                            }
                                            val auth = activity.employeeViewModel.tryPin(pin) ?: return null
                                            // Any one of the requested permissions is enough. For
                                            // example, a request for {ACCESS_POS} passes for an
                                            // employee who holds ACCESS_POS even if they lack
                                            // other permissions. A failed match returns null,
                                            // which the PIN dialog treats as a rejected PIN.
                                            return if (permissions.any { auth.has(it) }) auth else null
                                        }

                                        // ── PIN gate dialog ────────────────────────────────────────────────
                                        val target1 = pendingTarget.value
                                        val permissions = pendingPermissions.value
                                        if (target1 != null && permissions != null) {
                                            // On success the authorization is cached for later
                                            // `navigate` checks and the pending state is cleared,
                                            // which closes the dialog.
                                            PinPadDialog(
                                                title = "Enter PIN",
                                                subTitle = pendingModuleName.value.orEmpty(),
                                                onVerify = { pin -> verifyPin(pin, permissions) },
                                                onSuccess = { auth ->
                                                    lastAuth.value = auth
                                                    currentScreen.value = target1
                                                    pendingTarget.value = null
                                                    pendingPermissions.value = null
                                                },
                                                onDismiss = {
                                                    pendingTarget.value = null
                                                    pendingPermissions.value = null
                                                },
                                            )
                                        }

                                        // ── Satellite device: lock to POS only ──────────────────────
                                        val posOnlyDevice = SupabaseAuth.isSatellite()

                                        // ── Cashier auth gate: block entire shell until someone signs in ──
                                        // Only shown when employees are configured and nobody has signed in yet.
                                        if (employees.value.isNotEmpty() && lastAuth.value == null) {
                                            // This dialog has no dismiss path and it replaces the
                                            // whole shell until a PIN with ACCESS_POS, the admin
                                            // passcode, or (with no passcode set) any valid PIN is
                                            // entered.
                                            PinPadDialog(
                                                title = "Enter PIN",
                                                subTitle = "Checkout",
                                                onVerify = { pin ->
                                                    verifyPin(pin, setOf(Permission.ACCESS_POS))
                                                },
                                                onSuccess = { auth -> lastAuth.value = auth },
                                                onDismiss = { /* no dismiss – must sign in */ },
                                            )
                                        } else {

                                        // ── Customer Facing Display sync ───────────────────────────────
                                        // Outside checkout and F&B the display shows the idle message.
                                        LaunchedEffect(
                                            currentScreen.value,
                                            settingsForAuth.value.customerDisplayMessage,
                                            settingsForAuth.value.customerDisplayIdleTimeoutSecs,
                                            licenseState?.businessName
                                        ) {
                                            UpdateCustomerDisplay(currentScreen, settingsForAuth, licenseStateHolder)
                                        }

                                        // The bottom bar and the main content share the navigation
                                        // state and the PIN gate through the shell's action classes.
                                        Scaffold(
                                            bottomBar = {
                                                BottomTabsContent(currentScreen) {
                                                    BottomNavigationContent(
                                                        currentScreen, employees, settingsForAuth, pendingTarget,
                                                        pendingModuleName, pendingPermissions, activity, licenseStateHolder, lastAuth,
                                                    )
                                                }
                                            },
                                            content = { padding ->
                                                MainScreenContent(
                                                    currentScreen = currentScreen,
                                                    activity = activity,
                                                    isPremium = isPremium,
                                                    addOnsEntryScreen = addOnsEntryScreen,
                                                    posOnlyDevice = posOnlyDevice,
                                                    selectedPackageId = selectedPackageId,
                                                    onNavigateToKioskAction = NavigateToKioskAction(activity, licenseStateHolder, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions),
                                                    onKioskLockedAction = KioskLockedAction(activity, currentScreen),
                                                    onNavigateToFnbAction = NavigateToFnbEntry(currentScreen, fnbEntryScreen),
                                                    onFnbLockedAction = FnbLockedAction(activity, currentScreen),
                                                    onCustomerLockedAction = CustomerLockedAction(activity, licenseStateHolder, currentScreen),
                                                    onOdsLockedAction = OdsLockedAction(activity, licenseStateHolder, currentScreen),
                                                    licenseState = licenseStateHolder,
                                                    fnbEntryScreen = fnbEntryScreen,
                                                    scope = scope,
                                                    lastAuth = lastAuth,
                                                    employees = employees,
                                                    pendingTarget = pendingTarget,
                                                    pendingModuleName = pendingModuleName,
                                                    pendingPermissions = pendingPermissions,
                                                    consoleLogs = consoleLogs,
                                                    consoleUpdateInfo = consoleUpdateInfo,
                                                    consoleIsDone = consoleIsDone,
                                                    downloadProgress = downloadProgress,
                                                    showUpdateConsole = showUpdateConsole,
                                                    repository = repository,
                                                ).invoke(padding)
                                            },
                                        )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
}
