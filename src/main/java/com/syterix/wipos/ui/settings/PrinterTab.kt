/*
 * Builds the receipt-printer settings and the Bluetooth and USB device pickers. PrinterTab always
 * shows the connection content; the remaining controls appear only when printing is enabled. Both
 * pickers share DeviceButton, DeviceDialog and DeviceRow. Each picker keeps its own dialog flag,
 * lists devices when the dialog opens, and passes the chosen name and address to onSelect.
 * TestPrintMessage shows the last result and is also used by the F&B tab.
 */
package com.syterix.wipos.ui.settings

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.viewmodel.TestPrintState

/** Receipt printer: connection, test print and drawer kick, copies, paper width and header. */
@Composable
internal fun PrinterTab(
    draft: AppSettings,
    onChange: (AppSettings) -> Unit,
    onTestPrint: (AppSettings) -> Unit,
    onTestDrawerKick: (AppSettings) -> Unit,
    testPrintState: TestPrintState,
    onNavigateToReceiptTemplates: () -> Unit,
) {
    PrinterTabContent(draft, onChange)
    // The connection content above always shows, so printing can be switched on there; while it is
    // off, tests, copies and paper width stay hidden.
    if (!draft.printerEnabled) return
    PrinterTestButtons(draft, testPrintState, onTestPrint, onTestDrawerKick)
    TestPrintMessage(testPrintState)
    SwitchRow("Print receipt after every sale", draft.autoPrint, { onChange(draft.copy(autoPrint = it)) })
    IntSetting("Copies", draft.printCopies) { onChange(draft.copy(printCopies = it)) }
    // PaperWidthSection(...) yields a function, which the trailing () calls at once.
    PaperWidthSection(draft, onNavigateToReceiptTemplates, onChange)()
}

/** The outcome of the last test print, drawer kick or kitchen chit. */
@Composable
internal fun TestPrintMessage(state: TestPrintState) {
    // Only a Done state shows text; success uses the primary colour and failure uses the error
    // colour.
    if (state is TestPrintState.Done) {
        Text(state.message, color = if (state.success) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
    }
}

/**
 * isTesting swaps the label while a test runs.
 */
@Composable
internal fun PrinterTestPrintLabel(isTesting: Boolean) = Text(if (isTesting) "Testing…" else "Test Print")

@Composable
internal fun PrinterTestDrawerKickLabel(isTesting: Boolean) = Text(if (isTesting) "Testing…" else "Test Cash Drawer")

/** Picks a paired Bluetooth printer; reports (name, address). */
@SuppressLint("MissingPermission")
@Composable
internal fun BluetoothDevicePicker(selectedAddress: String, selectedName: String, onSelect: (String, String) -> Unit) {
    val context = LocalContext.current
    // The flag is kept across recompositions by remember, and the button below sets it to open the
    // dialog.
    val showDialog = remember { mutableStateOf(false) }
    DeviceButton("Bluetooth printer", selectedName, selectedAddress) { showDialog.value = true }
    if (showDialog.value) {
        // Paired devices only; without the Bluetooth permission the list is empty.
        val devices = remember {
            // This remember sits inside the if, so the bonded list is read again each time the
            // dialog opens. A missing service or adapter, or an exception such as a missing
            // permission, gives an empty list.
            runCatching { context.getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices?.toList() }.getOrNull().orEmpty()
        }
        DeviceDialog("Paired Bluetooth devices", BluetoothDevicePickerDismiss(showDialog)) {
            if (devices.isEmpty()) Text("No paired devices. Pair the printer in Android's Bluetooth settings first.")
            devices.forEach { d ->
                val name = runCatching { d.name }.getOrNull()
                // The name is null when it is unset or when reading it throws; the address then
                // titles the row.
                DeviceRow(name ?: d.address, d.address, BluetoothDevicePickerSelect(onSelect, d, showDialog))
            }
        }
    }
}

/** Picks an attached USB printer; reports (name, "VID:PID") and asks for USB permission. */
@Composable
internal fun UsbDevicePicker(selectedName: String, selectedAddress: String, onSelect: (String, String) -> Unit) {
    val context = LocalContext.current
    val showDialog = remember { mutableStateOf(false) }
    DeviceButton("USB printer", selectedName, selectedAddress) { showDialog.value = true }
    if (showDialog.value) {
        // as? yields null when the service is not a UsbManager; the list is then empty and no
        // permission is asked for.
        val usb = context.getSystemService(Context.USB_SERVICE) as? UsbManager
        val devices = remember { usb?.deviceList?.values?.toList().orEmpty() }
        DeviceDialog("USB devices", UsbDevicePickerDismiss(showDialog)) {
            if (devices.isEmpty()) Text("No USB device attached.")
            devices.forEach { d ->
                val id = "${d.vendorId}:${d.productId}"
                // The id joins the vendor and product ids in decimal, so 1208 and 514 give
                // "1208:514". The title falls back to the system device name when there is no
                // product name.
                DeviceRow(d.productName ?: d.deviceName, id) {
                    // PrinterService prints only to a device this app may open.
                    if (usb != null && !usb.hasPermission(d)) {
                        // The permission answer comes back as a broadcast with this action,
                        // limited to this package. Android 12 and later require FLAG_IMMUTABLE or
                        // a mutable flag.
                        val intent = Intent("com.syterix.wipos.USB_PERMISSION").setPackage(context.packageName)
                        usb.requestPermission(d, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                    }
                    // The choice is reported before the user answers the permission prompt, so it
                    // is kept even if permission is refused.
                    onSelect(d.productName ?: d.deviceName, id)
                    showDialog.value = false
                }
            }
        }
    }
}

/**
 * Shows "Choose USB printer" or "Choose Bluetooth printer" while the address is blank, and "name
 * (address)" once a device is chosen.
 */
@Composable
private fun DeviceButton(what: String, name: String, address: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(if (address.isBlank()) "Choose $what" else "$name ($address)")
    }
}

/**
 * Dismissing and Cancel both call onDismiss, and the dialog has no confirm action; a device is
 * chosen only by tapping its row.
 */
@Composable
private fun DeviceDialog(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Column { content() } },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
private fun DeviceRow(name: String, address: String, onClick: () -> Unit) {
    // The whole row is one click target.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp)) {
        Text(name)
        Text(address, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
