package com.syterix.wipos

import com.syterix.wipos.lan.LanClient

/** Starts LAN auto-connect using the application context. */
internal class CheckoutLinkAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // The application context outlives the activity, so auto-connect does not hold the
        // activity.
        LanClient.startAutoConnect(activity.applicationContext)
    }
}
