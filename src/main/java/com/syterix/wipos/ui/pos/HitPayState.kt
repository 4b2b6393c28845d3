/*
 * Sealed states for a payment: creating, active with QR code, or failed.
 */
package com.syterix.wipos.ui.pos

internal sealed class HitPayState {
    object Creating : HitPayState()
    data class Active(val paymentId: String, val qrCode: String) : HitPayState()
    data class Failed(val message: String) : HitPayState()
}
