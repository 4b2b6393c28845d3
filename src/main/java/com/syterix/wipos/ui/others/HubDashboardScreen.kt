/*
 * Manages this device's place in the Business Hub. It observes HubService.state for the hub's
 * running state, port and linked terminals. It keeps local copies of the device role and terminal
 * name that the Hub* handlers update. Choosing the main role goes through a confirm dialog, while
 * standalone is applied at once. A LaunchedEffect compares each new terminal list with the device
 * IDs already seen, so a counter that joins while the pairing QR is open closes the QR and is
 * named in a banner.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.lan.HubService
import com.syterix.wipos.lan.PairingQrDialog
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseAuth.DeviceRole
import com.syterix.wipos.ui.components.ChoiceItemList
import com.syterix.wipos.ui.components.MinimalHeader
import com.syterix.wipos.ui.settings.TextSetting
import java.text.DateFormat
import java.util.Date

/**
 * The Business Hub: this device's role (standalone, or the main device the counters link to) and
 * terminal name; on a main device the hub's state, the pairing QR for a new counter and the
 * counters linked now. A satellite can only leave its main device here.
 */
@Composable
fun HubDashboardScreen(
    storeName: String,
    businessId: String,
    deviceId: String,
    onBack: () -> Unit,
    onSwitchDeviceType: () -> Unit,
    onOpenOrderDisplay: () -> Unit,
    onLogout: () -> Unit,
    hubEnabled: Boolean,
    onRoleChanged: () -> Unit = {},
) {
    val context = LocalContext.current
    // A StateFlow from HubService, so every change to the running state, port or terminals
    // recomposes this screen.
    val hub by HubService.state.collectAsState()
    // Seeded from SupabaseAuth when first composed. Afterwards only the handlers given roleState
    // change what this screen shows.
    val roleState = remember { mutableStateOf(SupabaseAuth.deviceRole) }
    val showConfirmMain = remember { mutableStateOf(false) }
    val justPaired = remember { mutableStateOf<String?>(null) }
    val nameState = remember { mutableStateOf(SupabaseAuth.terminalName) }
    val showQr = remember { mutableStateOf(false) }
    // A counter that links while the QR is up was just paired: the QR closes and the banner names it.
    val known = remember { mutableStateOf(hub.terminals.map { it.deviceId }.toSet()) }
    // Reruns on each change to the terminal list. For example, with known = {A} and terminals [A,
    // B] while the QR is open, B's name goes to the banner, the QR closes, and known becomes {A,
    // B}. If two counters join in one update, only the first is named. Without an open QR, the set
    // is still updated silently.
    LaunchedEffect(hub.terminals) {
        val fresh = hub.terminals.firstOrNull { it.deviceId !in known.value }
        if (fresh != null && showQr.value) { setJustPaired(justPaired, fresh.name); showQr.value = false }
        known.value = hub.terminals.map { it.deviceId }.toSet()
    }

    Scaffold(topBar = {
        MinimalHeader(onBack) {
            TextButton(onClick = onOpenOrderDisplay) { Text("Order display") }
            TextButton(onClick = onLogout) { Text("Sign out") }
        }
    }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(storeName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text("This device: $deviceId", style = MaterialTheme.typography.bodySmall)
            justPaired.value?.let { name ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("$name is now linked to this device.", Modifier.weight(1f))
                        TextButton(onClick = HubJustPairedClear(justPaired)) { Text("OK") }
                    }
                }
            }
            // Edits go through HubNameChange with nameState, which is the value the field shows.
            TextSetting("Terminal name", nameState.value, onValueChange = HubNameChange(nameState))
            // A satellite sees only the leave action. The role chooser and the hub-inactive
            // warning apply to standalone and main devices.
            if (role(roleState) == DeviceRole.SATELLITE) {
                Text("This counter is linked to a main device.")
                OutlinedButton(onClick = HubLanStopAction(onRoleChanged, roleState)) { Text("Leave the main device") }
            } else {
                ChoiceItemList(
                    listOf(DeviceRole.STANDALONE, DeviceRole.MAIN), role(roleState),
                    { if (it == DeviceRole.MAIN) HubConfirmMainShow(showConfirmMain)() else HubStandaloneRoleSelect(context, onRoleChanged, roleState)() },
                    { if (it == DeviceRole.MAIN) "Main device (counters link to it)" else "Standalone" },
                )
                if (!hubEnabled) Text("The Business Hub add-on is not active.", color = MaterialTheme.colorScheme.error)
            }
            OutlinedButton(onClick = onSwitchDeviceType) { Text("Switch device type") }
            if (role(roleState) == DeviceRole.MAIN) {
                // Shows the port only once the hub reports running; until then the status reads as
                // starting.
                Text(if (hub.running) "Hub running on port ${hub.port}" else "Hub starting…", style = MaterialTheme.typography.bodySmall)
                // Pairing stays disabled while the add-on is inactive, even on a main device.
                Button(onClick = { showQr.value = true }, enabled = hubEnabled) { Text("Pair a new terminal") }
                Text("Linked terminals (${hub.terminals.size})", style = MaterialTheme.typography.titleMedium)
                if (hub.terminals.isEmpty()) Text("No terminal is linked now.", style = MaterialTheme.typography.bodySmall)
                hub.terminals.forEach { t ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            // A terminal with a blank name is listed by its device ID.
                            Text(t.name.ifBlank { t.deviceId }, fontWeight = FontWeight.SemiBold)
                            // connectedSince is taken as epoch milliseconds and shown as a time
                            // only, in the device's locale. The round-trip part is added only when
                            // rttMs is present; for example, 23 gives " · 23 ms".
                            Text(
                                "Since ${DateFormat.getTimeInstance().format(Date(t.connectedSince))}" + (t.rttMs?.let { " · ${it} ms" } ?: ""),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialogs are composed after the Scaffold, so they appear over the screen. The QR also
    // closes on its own when the terminal effect above sees a new counter.
    if (showQr.value) PairingQrDialog(businessId = businessId, mainDeviceId = deviceId, onDismiss = { showQr.value = false })
    if (showConfirmMain.value) {
        // Tapping outside and Cancel share one handler. Only "Make main" applies the role.
        AlertDialog(
            onDismissRequest = HubConfirmMainDismiss(showConfirmMain),
            title = { Text("Make this the main device?") },
            text = { Text("Counters on the shop's WiFi link to this device; keep it on and connected.") },
            confirmButton = { TextButton(onClick = HubMainRoleSelect(context, onRoleChanged, roleState, showConfirmMain)) { Text("Make main") } },
            dismissButton = { TextButton(onClick = HubConfirmMainDismiss(showConfirmMain)) { Text("Cancel") } },
        )
    }
}
