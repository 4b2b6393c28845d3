/*
 * Moves straight to the subscription screen by setting the current screen, without going through
 * navigate.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class SubscriptionNavigation(
    private val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.SUBSCRIPTION
    }
}
