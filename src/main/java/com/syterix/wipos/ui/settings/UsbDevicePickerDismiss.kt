/*
 * Clears showDialog to close the USB device picker and does nothing else.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableState

internal class UsbDevicePickerDismiss(
    private val showDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDialog.value = false
    }
}
