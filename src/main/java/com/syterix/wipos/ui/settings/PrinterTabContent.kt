/*
 * Builds the printer settings tab from a draft AppSettings and returns every edit to onChange as a
 * copy with one field changed. The enable switch gates everything below it, and printerType
 * decides which address controls appear. Fields that are hidden keep their values in draft, so
 * turning the printer off and back on restores them.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.ui.components.ChoiceItemList

@Composable
internal fun PrinterTabContent(draft: AppSettings, onChange: (AppSettings) -> Unit) {
    SwitchRow(
        label = "Enable Receipt Printer",
        value = draft.printerEnabled,
        onChange = PrinterFlagChange(onChange, draft),
    )
    if (draft.printerEnabled) {
        LabeledField(title = "Connection Type") {
            ChoiceItemList(
                items = listOf("NETWORK", "USB", "BLUETOOTH"),
                selected = draft.printerType,
                onSelected = { onChange(draft.copy(printerType = it)) },
                labelFor = { it },
            )
        }

        // The same printerName is also passed to the Bluetooth and USB pickers below as their
        // selected device name.
        OutlinedTextField(
            value = draft.printerName,
            onValueChange = { onChange(draft.copy(printerName = it)) },
            label = { Text("Printer Name (any label)") },
            placeholder = { Text("e.g. Front Counter") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        // Exact, case-sensitive string match: any printerType other than "BLUETOOTH" or "USB",
        // such as "bluetooth" or an empty string, falls through to the network fields.
        if (draft.printerType == "BLUETOOTH") {
            BluetoothDevicePicker(
                selectedAddress = draft.printerAddress,
                selectedName = draft.printerName,
                onSelect = PrinterDeviceChange(onChange, draft),
            )
        } else if (draft.printerType == "USB") {
            UsbDevicePicker(
                selectedName = draft.printerName,
                selectedAddress = draft.printerAddress,
                onSelect = PrinterUsbChange(onChange, draft),
            )
        } else {
            // Network printer: address and port side by side
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The number keyboard is only an input hint; the address text is stored exactly as
                // typed, with no format check in this code.
                OutlinedTextField(
                    value = draft.printerAddress,
                    onValueChange = { onChange(draft.copy(printerAddress = it)) },
                    label = { Text("IP Address") },
                    placeholder = { Text("192.168.1.100") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.weight(1f),
                )
                // Input that is not a number keeps the old port. For example, "91x" makes
                // toIntOrNull return null, so networkPort stays unchanged. Clearing the field does
                // the same: the old number shows again, so the field cannot be left empty.
                OutlinedTextField(
                    value = draft.networkPort.toString(),
                    onValueChange = { onChange(draft.copy(networkPort = it.toIntOrNull() ?: draft.networkPort)) },
                    label = { Text("Port") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.width(120.dp),
                )
            }
        }
    }
}
