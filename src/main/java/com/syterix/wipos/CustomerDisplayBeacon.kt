package com.syterix.wipos

import com.syterix.wipos.ui.CustomerDisplayBridge

/**
 * Tells the customer display which screen the cashier is on. Checkout and F&B push their own cart
 * (DualDisplayManager), so they are left alone; any other screen, or none yet, idles the display
 * with the configured message, business name and idle timeout.
 */
object CustomerDisplayBeacon {

    fun publish(screen: AppScreen?, message: String, idleTimeoutSecs: Int, businessName: String?) {
        if (screen == AppScreen.CHECKOUT || screen == AppScreen.FNB) return
        // A cart left from checkout would otherwise stay on the customer's side of the counter.
        CustomerDisplayBridge.update(
            CustomerDisplayBridge.CartSnapshot(
                idleMessage = message.ifBlank { "Welcome" },
                companyName = businessName.orEmpty(),
                idleTimeoutSecs = idleTimeoutSecs,
            )
        )
    }
}
