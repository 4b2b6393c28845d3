/*
 * Sets the shared current-screen state to SETTINGS each time it is called.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class NavigateSettingsAction2(
    private val currentScreen: MutableState<AppScreen>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppScreen.SETTINGS
    }
}
