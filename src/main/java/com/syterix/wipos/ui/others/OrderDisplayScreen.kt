/*
 * Controls the order display. It collects the view model's orders, snack message and service
 * state, plus the settings. It splits the orders into Preparing and Ready columns by status, and
 * each button forwards the order's id to the view model. Board options are edited as a draft copy
 * of the settings held in boardOptions, and nothing is written until Save passes the draft to
 * settingsVm.save.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.OdsOrder
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.ui.components.MinimalHeader
import com.syterix.wipos.ui.settings.IntSetting
import com.syterix.wipos.ui.settings.SwitchRow
import com.syterix.wipos.ui.settings.TextSetting
import com.syterix.wipos.viewmodel.OdsOrderViewModel
import com.syterix.wipos.viewmodel.SettingsViewModel

/**
 * The order display's control screen: today's queue in two columns. A preparing order is marked
 * ready (the board calls it); a ready one is collected, or recalled to preparing. The board itself
 * runs in a browser at [OdsOrderViewModel.boardUrl]; its options are saved with the settings.
 */
@Composable
fun OrderDisplayScreen(storeName: String, vm: OdsOrderViewModel, settingsVm: SettingsViewModel, onBack: () -> Unit) {
    val orders by vm.orders.collectAsState()
    val snack by vm.snack.collectAsState()
    val service by vm.serviceState.collectAsState()
    val settings by settingsVm.settings.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Null means the options dialog is closed. A non-null value is the draft being edited, which
    // is a snapshot of settings taken when the dialog opened.
    var boardOptions by remember { mutableStateOf<AppSettings?>(null) }
    // showSnackbar suspends until the message is dismissed, so consumeSnack runs only afterwards.
    // A new snack restarts the effect and cancels the one showing.
    LaunchedEffect(snack) { snack?.let { snackbar.showSnackbar(it); vm.consumeSnack() } }

    Scaffold(
        topBar = {
            MinimalHeader(onBack) {
                TextButton(onClick = { vm.testAnnounce() }) { Text("Test chime") }
                TextButton(onClick = { vm.startNewDay() }) { Text("New day") }
                // Copies the current settings as the starting draft. Later edits change only this
                // copy.
                TextButton(onClick = { boardOptions = settings }) { Text("Board options") }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A blank board title falls back to the store name.
            Text(settings.odsBoardTitle.ifBlank { storeName }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // A null service counts as not running. A running board without a URL asks for a WiFi
            // connection instead.
            Text(
                if (service?.running == true) "Board: ${vm.boardUrl() ?: "connect this device to WiFi"}" else "The board is not running.",
                style = MaterialTheme.typography.bodySmall,
            )
            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Statuses must match "PREPARING" and "READY" exactly. An order with any other
                // status appears in neither column.
                OrderColumn("Preparing", orders.filter { it.status == "PREPARING" }) { o ->
                    Button(onClick = { vm.markReady(o.id) }) { Text("Ready") }
                }
                OrderColumn("Ready", orders.filter { it.status == "READY" }) { o ->
                    Button(onClick = { vm.markCollected(o.id) }) { Text("Collected") }
                    OutlinedButton(onClick = { vm.undo(o.id) }) { Text("Recall") }
                }
            }
        }
    }

    // Each field replaces the draft with a copy holding its one change, and the dialog recomposes
    // with it. Save writes the current draft d and closes. Cancel or tapping outside drops it.
    boardOptions?.let { d ->
        AlertDialog(
            onDismissRequest = { boardOptions = null },
            title = { Text("Board options") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    TextSetting("Board title", d.odsBoardTitle) { boardOptions = d.copy(odsBoardTitle = it) }
                    SwitchRow("Orders from the POS", d.odsSourcePos, { boardOptions = d.copy(odsSourcePos = it) })
                    SwitchRow("Orders from F&B", d.odsSourceFnb, { boardOptions = d.copy(odsSourceFnb = it) })
                    SwitchRow("Orders from the kiosk", d.odsSourceKiosk, { boardOptions = d.copy(odsSourceKiosk = it) })
                    SwitchRow("Chime", d.odsChimeEnabled, { boardOptions = d.copy(odsChimeEnabled = it) })
                    // On stores "ms" and off stores "en". Any other stored language shows as off
                    // and stays unchanged until toggled.
                    SwitchRow("Call out in Malay", d.odsAnnounceLang == "ms", { boardOptions = d.copy(odsAnnounceLang = if (it) "ms" else "en") })
                    IntSetting("Call-outs per order", d.odsAnnounceRepeat) { boardOptions = d.copy(odsAnnounceRepeat = it) }
                    SwitchRow("Clear ready orders", d.odsReadyAutoClear, { boardOptions = d.copy(odsReadyAutoClear = it) })
                    IntSetting("…after (minutes)", d.odsReadyAutoClearMins) { boardOptions = d.copy(odsReadyAutoClearMins = it) }
                }
            },
            confirmButton = { TextButton(onClick = { settingsVm.save(d); boardOptions = null }) { Text("Save") } },
            dismissButton = { TextButton(onClick = { boardOptions = null }) { Text("Cancel") } },
        )
    }
}

/**
 * As a RowScope extension, it can use weight(1f), so the columns in one row split the width
 * equally.
 */
@Composable
private fun RowScope.OrderColumn(title: String, orders: List<OdsOrder>, actions: @Composable (OdsOrder) -> Unit) {
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("$title (${orders.size})", style = MaterialTheme.typography.titleMedium)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Order ids key the list, so they must be unique within a column, and a card keeps its
            // place as orders move between columns.
            items(orders, key = { it.id }) { o ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(OdsOrders.label(o.orderNo), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                            // Null parts are dropped before joining. For example, a source of
                            // "KIOSK" with no customer name prints just "KIOSK".
                            Text(listOfNotNull(o.source, o.customerName).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        }
                        // The caller's buttons go at the end of the row, after the order details,
                        // which take the remaining width.
                        actions(o)
                    }
                }
            }
        }
    }
}
