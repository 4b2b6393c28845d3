package com.syterix.wipos.viewmodel

/**
 * Self-service kiosk screen-flow.
 */
sealed class KioskScreen {
    /** Landing attract loop. */
    object Attract : KioskScreen()

    /** Product selection screen. */
    object Products : KioskScreen()

    /** Session cart review. */
    object Cart : KioskScreen()

    /** Payment method picker. */
    object Payment : KioskScreen()

    /** QR checkout screen. */
    object QrPay : KioskScreen()

    /** Cash payment screen. */
    object CashPay : KioskScreen()

    /** Post-payment confirmation. */
    object Success : KioskScreen()
}
