/*
 * Models a kiosk QR payment as creating, active with code, or failed.
 */
package com.syterix.wipos.ui.kiosk

internal sealed class KioskQrState {
    object Creating : KioskQrState()
    data class Active(val paymentId: String, val qrCode: String) : KioskQrState()
    data class Failed(val message: String) : KioskQrState()
}
