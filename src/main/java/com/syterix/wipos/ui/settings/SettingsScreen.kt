package com.syterix.wipos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.ui.components.MinimalHeader
import com.syterix.wipos.ui.components.SectionSidebarScaffold
import com.syterix.wipos.viewmodel.SettingsViewModel

/**
 * Settings: a sidebar of tabs over one draft of [AppSettings]. Edits change the draft only; "Save"
 * hands it to [SettingsViewModel.save], which stores it and pushes the changed sections to the
 * cloud. The last section, Terminals, holds this device's own actions (pairing, full sync, sign
 * out).
 */
@Composable
fun SettingsScreen(
    vm: SettingsViewModel,
    licenseState: LicenseState,
    deviceId: String,
    onFullSync: () -> Unit,
    onBack: () -> Unit,
    onNavigateToReceiptTemplates: () -> Unit,
    onNavigateToEmployees: () -> Unit,
    onNavigateToRoles: () -> Unit,
    onNavigateToConnectToMain: () -> Unit,
    canManageEmployees: Boolean,
    fnbCategories: List<String>,
    onNavigateToSubscription: () -> Unit,
    onLogout: () -> Unit,
) {
    val saved by vm.settings.collectAsState()
    val draft = remember { mutableStateOf(saved) }
    // The draft follows the stored settings (first load, cloud pulls) until it is edited; unsaved
    // edits are kept.
    var base by remember { mutableStateOf(saved) }
    LaunchedEffect(saved) {
        if (draft.value == base) draft.value = saved
        base = saved
    }
    val hitPayConfig = vm.hitPayConfig.collectAsState()
    val testPrintState = vm.testPrintState.collectAsState()
    val selectedTab = remember { mutableIntStateOf(0) }
    val confirmLogout = remember { mutableStateOf(false) }

    // General, Display, Printer, Security, Staff and Barcode always show; Kiosk and F&B only with
    // their add-ons. An absent tab's index is -1.
    val sections = buildList {
        addAll(listOf("General", "Display", "Printer", "Security", "Staff", "Barcode"))
        if (licenseState.kioskEnabled) add("Kiosk")
        if (licenseState.fnbEnabled) add("F&B")
        add("Terminals")
    }
    val terminalsTabIdx = sections.indexOf("Terminals")

    Scaffold(topBar = {
        MinimalHeader(onBack) {
            TextButton(onClick = { vm.save(draft.value) }, enabled = draft.value != saved) { Text("Save") }
        }
    }) { padding ->
        SectionSidebarScaffold(
            sections = sections,
            selectedIndex = selectedTab.intValue,
            onSelect = SettingsScreenTabSelected(selectedTab),
            modifier = Modifier.padding(padding),
        ) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (selectedTab.intValue == terminalsTabIdx) {
                    Text("Device ID", style = MaterialTheme.typography.labelMedium)
                    Text(deviceId, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    OutlinedButton(onClick = onNavigateToConnectToMain, modifier = Modifier.fillMaxWidth()) { Text("Connect to a Main Device") }
                    OutlinedButton(onClick = onFullSync, modifier = Modifier.fillMaxWidth()) { Text("Full sync") }
                    OutlinedButton(onClick = { confirmLogout.value = true }, modifier = Modifier.fillMaxWidth()) { Text("Sign out") }
                } else {
                    SettingsScreenTabContent(
                        1, vm, 2, onNavigateToReceiptTemplates, 3, 4, onNavigateToEmployees, onNavigateToRoles,
                        canManageEmployees, licenseState, onNavigateToSubscription, 5,
                        sections.indexOf("Kiosk"), sections.indexOf("F&B"), fnbCategories,
                        selectedTab, draft, hitPayConfig, testPrintState,
                    )()
                }
            }
        }
    }

    if (confirmLogout.value) {
        AlertDialog(
            onDismissRequest = SignOutButtonDismiss(confirmLogout),
            title = { Text("Sign out?") },
            text = { Text("This device will be signed out of your business account.") },
            confirmButton = { TextButton(onClick = SignOutButtonConfirm(onLogout, confirmLogout)) { Text("Sign out") } },
            dismissButton = { TextButton(onClick = SignOutButtonDismiss(confirmLogout)) { Text("Cancel") } },
        )
    }
}

/**
 * Puts an edit into the draft. The last test-print result belongs to the settings before the
 * edit, so it is cleared.
 */
internal fun updateDraft(viewModel: SettingsViewModel, draft: MutableState<AppSettings>, settings: AppSettings) {
    draft.value = settings
    viewModel.resetTestPrintState()
}

/** Employees and roles are managed behind the admin passcode: without one, the alert shows. */
internal fun guardedNavigate(draft: AppSettings, showAdminPasscodeRequiredAlert: MutableState<Boolean>, navigate: () -> Unit) {
    if (draft.adminPasscode.isEmpty()) showAdminPasscodeRequiredAlert.value = true else navigate()
}

/** A label with a switch at the row's end; the whole row toggles. */
@Composable
internal fun SwitchRow(label: String, value: Boolean, onChange: (Boolean) -> Unit, enabled: Boolean = true) {
    Row(
        Modifier.fillMaxWidth().toggleable(value, enabled = enabled, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = value, onCheckedChange = null, enabled = enabled)
    }
}

/** A titled block holding one setting's controls. */
@Composable
internal fun LabeledField(title: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        content()
    }
}
