/*
 * Labels connection values: exactly "BLUETOOTH" shows Bluetooth, and any other value shows
 * LAN/WiFi.
 */
package com.syterix.wipos.ui.settings

internal object KitchenPrinterConnectionLabel : (String) -> String {
    override fun invoke(value: String): String =
        if (value == "BLUETOOTH") "Bluetooth" else "LAN/WiFi"
}
