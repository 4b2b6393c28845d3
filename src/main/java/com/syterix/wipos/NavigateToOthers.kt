package com.syterix.wipos

import androidx.compose.runtime.MutableState

/**
 * Switches the current screen to the "Others" tab.
 */
class NavigateToOthers(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    /**
     * Writing this state recomposes everything that reads currentScreen.
     */
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }
}
