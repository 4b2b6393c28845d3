/*
 * Each call writes AppScreen.SUBSCRIPTION to the shared currentScreen state.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

/** Switches to the Subscription screen. */
internal class OpenSubscriptionScreenSecond(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    /**
     * No license or permission gate is applied before switching.
     */
    override fun invoke() {
        currentScreen.value = AppScreen.SUBSCRIPTION
    }
}
