package com.syterix.wipos

import androidx.compose.runtime.MutableState

/** Switches to the Connect to Main screen. */
internal class OpenConnectToMainScreen(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    override fun invoke() {
        // Sets the screen directly, with no license or permission check, unlike navigate.
        currentScreen.value = AppScreen.CONNECT_TO_MAIN
    }
}
