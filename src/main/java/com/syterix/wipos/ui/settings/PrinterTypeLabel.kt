/*
 * Maps printer type codes to display text, and any code other than BLUETOOTH or NETWORK is shown
 * as USB.
 */
package com.syterix.wipos.ui.settings

internal object PrinterTypeLabel : (String) -> String {
    override fun invoke(type: String): String = when (type) {
        "BLUETOOTH" -> "Bluetooth"
        "NETWORK" -> "Network (LAN)"
        else -> "USB"
    }
}
