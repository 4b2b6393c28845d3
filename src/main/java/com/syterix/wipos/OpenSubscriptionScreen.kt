/*
 * Sets the shared current screen to SUBSCRIPTION directly, with no permission check.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

/** Switches to the Subscription screen. */
internal class OpenSubscriptionScreen(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    override fun invoke() {
        // Compose observers of currentScreen recompose after this write.
        currentScreen.value = AppScreen.SUBSCRIPTION
    }
}
