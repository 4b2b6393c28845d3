package com.syterix.wipos

import androidx.compose.runtime.MutableState

/**
 * Sets the current screen to AppScreen.HUB_DASHBOARD.
 */
class HubDashboardScreenAction(
    private val currentScreen: MutableState<AppScreen>
) : () -> Unit {

    override fun invoke() {
        // Writing the shared state switches screens; the screen being left is not remembered.
        currentScreen.value = AppScreen.HUB_DASHBOARD
    }
}
