package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableState

/**
 *  Closes the Bluetooth device picker dialog.
 */
internal class BluetoothDevicePickerDismiss(
    private val showDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only hides the dialog, and no device is reported on dismissal.
        showDialog.value = false
    }
}
