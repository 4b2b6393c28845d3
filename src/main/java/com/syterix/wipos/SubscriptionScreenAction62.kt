/*
 * No-argument callback that switches the shared currentScreen state to SUBSCRIPTION.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class SubscriptionScreenAction62(
    val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.SUBSCRIPTION
    }
}
