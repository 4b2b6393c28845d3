/*
 * Sets the shared current screen to OTHERS when invoked.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

/** Switches to the Others screen. */
internal class OpenOthersScreen(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    override fun invoke() {
        // Writing to MutableState.value lets Compose readers of currentScreen recompose.
        currentScreen.value = AppScreen.OTHERS
    }
}
