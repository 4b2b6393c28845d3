package com.syterix.wipos.ui.settings

import android.bluetooth.BluetoothDevice

import androidx.compose.runtime.MutableState

/**
 *  Reports the chosen Bluetooth device (name, or address when unnamed) and closes the picker dialog.
 */
internal class BluetoothDevicePickerSelect(
    private val onSelect: (String, String) -> Unit,
    private val device: BluetoothDevice,
    private val showDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // An unnamed device falls back to its address, so both arguments can be equal, and the
        // choice is reported before closing.
        onSelect(device.name ?: device.address, device.address)
        showDialog.value = false
    }
}
