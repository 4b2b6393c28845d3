/*
 * Builds the More menu from license flags, device checks and navigation callbacks, and draws it as
 * one scrolling column followed by error reports and device details. Each entry is an OthersItem
 * carrying a lock flag: tapping a locked entry goes to the add-ons store, and tapping any other
 * entry runs its own action. Three boolean holders decide which dialog is showing. Entries or
 * their actions set them, and the dialogs' buttons clear them. The device-check section is rebuilt
 * whenever a lifecycle resume bumps a counter, so a change made in system settings appears when
 * the user comes back. Report sends run in the composition's coroutine scope.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.CardMembership
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushErrorLog
import com.syterix.wipos.ui.PasscodeDialog
import com.syterix.wipos.util.AppLogger
import com.syterix.wipos.util.isPremium
import java.text.DateFormat
import java.util.Date

/**
 * The "More" menu: sections of items (a locked one opens the add-ons store), the subscription
 * behind the admin passcode, the device checks that keep sync and the hub alive, error reports to
 * send, and the version, last sync and device id. [onSend] sends one report (text, notes).
 */
@Composable
fun OthersScreen(
    licenseState: LicenseState,
    deviceId: String,
    appVersion: String,
    lastSyncTime: Long?,
    adminPasscode: String,
    onLogout: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToEmployees: () -> Unit,
    onNavigateToCustomers: () -> Unit,
    onNavigateToOds: () -> Unit,
    onNavigateToCustomize: () -> Unit,
    onNavigateToExpenses: () -> Unit,
    onNavigateToAddOns: () -> Unit,
    onOpenSubscription: () -> Unit,
    onNavigateToInventory: () -> Unit,
    onNavigateToReports: () -> Unit,
    isSatellite: Boolean,
    serviceUnlocked: Boolean,
    onNavigateToHubDashboard: () -> Unit,
    onInstallUpdate: () -> Unit,
    onEmployeeLogin: (String, String) -> Unit,
    onSend: suspend (String, String) -> Boolean = { report, notes ->
        SupabaseSync.pushErrorLog(deviceId, SupabaseAuth.userEmail ?: "Unknown", appVersion, report, notes)
    },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val showNoPasscodeAlert = remember { mutableStateOf(false) }
    val showSubscriptionPasscode = remember { mutableStateOf(false) }
    val confirmLogout = remember { mutableStateOf(false) }
    // The report list is read from AppLogger once, when the screen enters composition. The holder
    // is passed to each LogReportSendAction so that action can replace the list after a send.
    val reports = remember { mutableStateOf(AppLogger.getErrorReports()) }
    // While this holds a value, every unsent report's button is disabled (see the TextButton
    // below). Null means the buttons are enabled.
    val sendingId = remember { mutableStateOf<Long?>(null) }

    // The device checks are read again each time the app comes back from Android's settings.
    val healthTick = remember { mutableIntStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner. A new owner disposes the old effect and
    // registers a fresh observer instead of leaving two attached.
    DisposableEffect(lifecycleOwner) {
        // An observer added while the owner is already resumed is replayed up to ON_RESUME, so the
        // checks are also re-read once right after the screen first appears.
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) healthTick.intValue++ }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }
    // Keyed on the tick, so the two system checks run only on composition entry and after a
    // resume, not on every recomposition. takeUnless turns a passing check into null, and
    // listOfNotNull drops it. When both pass the list is empty and the section is filtered out
    // below.
    val permissions = remember(healthTick.intValue) {
        listOfNotNull(
            OthersItem(Icons.Filled.BatteryAlert, "Allow running in the background", false, BatteryOptimizationSettingsAction(context))
                .takeUnless { MainDeviceHealth.isIgnoringBatteryOptimizations(context) },
            OthersItem(Icons.Filled.NotificationsOff, "Turn on notifications", false, AppNotificationSettingsAction(context))
                .takeUnless { MainDeviceHealth.notificationsEnabled(context) },
        )
    }

    // Lock rules: Customers needs both customerEnabled and premium, Expenses needs
    // serviceUnlocked, and Order Display and Business Hub need their license flags. A locked entry
    // stays listed with a lock icon. On a satellite device Order Display becomes null and is
    // removed entirely instead of locked. Subscription gets the passcode and both dialog flags,
    // and whichever flag its action sets picks the dialog shown at the bottom. The final filter
    // drops empty sections, for example "Important permissions" when background running and
    // notifications are both allowed.
    val premium = licenseState.isPremium()
    val sections = listOf(
        OthersSection("Business", listOfNotNull(
            OthersItem(Icons.Filled.Inventory, "Inventory", false, onNavigateToInventory),
            OthersItem(Icons.Filled.BarChart, "Sales Report", false, onNavigateToReports),
            OthersItem(Icons.Filled.People, "Customers", !(licenseState.customerEnabled && premium), onNavigateToCustomers),
            OthersItem(Icons.Filled.Receipt, "Expenses", !serviceUnlocked, onNavigateToExpenses),
            OthersItem(Icons.Filled.Person, "Employees", false, onNavigateToEmployees),
            OthersItem(Icons.Filled.Tv, "Order Display", !licenseState.odsEnabled, onNavigateToOds).takeUnless { isSatellite },
            OthersItem(Icons.Filled.Hub, "Business Hub", !licenseState.hubEnabled, onNavigateToHubDashboard),
        )),
        OthersSection("Setup", listOf(
            OthersItem(Icons.Filled.Settings, "Settings", false, onNavigateToSettings),
            OthersItem(Icons.Filled.Brush, "Customize", false, onNavigateToCustomize),
            OthersItem(Icons.Filled.Extension, "Add-ons", false, onNavigateToAddOns),
            OthersItem(Icons.Filled.CardMembership, "Subscription", false, OthersScreenPasscodeAction(adminPasscode, showNoPasscodeAlert, showSubscriptionPasscode)),
        )),
        OthersSection("Important permissions", permissions),
        OthersSection("App", listOf(
            OthersItem(Icons.Filled.SystemUpdate, "Check for updates", false, onInstallUpdate),
            OthersItem(Icons.AutoMirrored.Filled.Logout, "Sign out", false) { confirmLogout.value = true },
        )),
    ).filter { it.items.isNotEmpty() }

    // verticalScroll comes before padding, so the 20dp padding is inside the scrolled content and
    // scrolls with it.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        sections.forEach { section ->
            Text(section.label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            // The click target is chosen at composition: a locked entry ignores its own onClick
            // and opens the add-ons store.
            section.items.forEach { item ->
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = if (item.locked) onNavigateToAddOns else item.onClick).padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The icon is decorative; the title beside it is what screen readers announce.
                    Icon(item.icon, contentDescription = null)
                    Text(item.title, modifier = Modifier.weight(1f))
                    // Only locked entries get the trailing lock, which carries its own
                    // description.
                    if (item.locked) Icon(Icons.Filled.Lock, contentDescription = "Locked")
                }
            }
            // One divider closes each section, after its last entry.
            HorizontalDivider()
        }
        // The heading and rows appear only when there is at least one report. At most the first 20
        // are shown; the rest stay in the list but are not drawn.
        if (reports.value.isNotEmpty()) {
            Text("Error reports", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            reports.value.take(20).forEach { entry ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weighted to take the row's free width and capped at two lines, so the Sent
                    // label or send button keeps its place.
                    Text("${entry.tag}: ${entry.message}", style = MaterialTheme.typography.bodySmall, maxLines = 2, modifier = Modifier.weight(1f))
                    // A report already marked sent shows a plain label. Otherwise a send button
                    // appears, disabled while any send is pending.
                    if (entry.sent) Text("Sent", style = MaterialTheme.typography.bodySmall)
                    else TextButton(onClick = LogReportSendAction(entry, scope, sendingId, onSend, reports), enabled = sendingId.value == null) {
                        with(LogReportSendingIndicator(entry, sendingId)) { Content() }
                    }
                }
            }
        }
        Text("WiPOS $appVersion", fontWeight = FontWeight.SemiBold)
        // A null time reads "never". Otherwise it is formatted with the device's default locale
        // and date-time style.
        Text(
            "Last sync: " + (lastSyncTime?.let { DateFormat.getDateTimeInstance().format(Date(it)) } ?: "never"),
            style = MaterialTheme.typography.bodySmall,
        )
        Text("Device: $deviceId", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    // A correct passcode clears the flag before calling onOpenSubscription, so the dialog is gone
    // when the subscription opens. Dismissing only clears the flag.
    if (showSubscriptionPasscode.value) {
        PasscodeDialog("Subscription", adminPasscode, "", onAuthenticated = {
            showSubscriptionPasscode.value = false
            onOpenSubscription()
        }, onDismiss = { showSubscriptionPasscode.value = false })
    }
    // Shown instead of the passcode prompt. "Open Settings" closes the alert before navigating, so
    // it does not reappear on return.
    if (showNoPasscodeAlert.value) {
        AlertDialog(
            onDismissRequest = { showNoPasscodeAlert.value = false },
            title = { Text("Admin passcode required") },
            text = { Text("Set an admin passcode in Settings → Security to open the subscription.") },
            confirmButton = { TextButton(onClick = { showNoPasscodeAlert.value = false; onNavigateToSettings() }) { Text("Open Settings") } },
            dismissButton = { TextButton(onClick = { showNoPasscodeAlert.value = false }) { Text("Cancel") } },
        )
    }
    // onLogout runs only after the user confirms here. Tapping "Sign out" in the list just raises
    // this flag.
    if (confirmLogout.value) {
        AlertDialog(
            onDismissRequest = { confirmLogout.value = false },
            title = { Text("Sign out?") },
            text = { Text("Unsynced sales are sent first; an open counter must be closed before signing out.") },
            confirmButton = { TextButton(onClick = { confirmLogout.value = false; onLogout() }) { Text("Sign out") } },
            dismissButton = { TextButton(onClick = { confirmLogout.value = false }) { Text("Cancel") } },
        )
    }
}
