package com.syterix.wipos

import androidx.compose.runtime.MutableState

/**
 * Remembers the screen Add-Ons was opened from, then sets the current screen to AppScreen.ADDONS.
 */
class AddOnsScreenAction(
    private val currentScreen: MutableState<AppScreen>,
    private val addOnsEntryScreen: MutableState<AppScreen>
) : () -> Unit {

    override fun invoke() {
        // Store the screen Add-Ons is entered from.
        addOnsEntryScreen.value = currentScreen.value
        // Order matters: assigning ADDONS first would record ADDONS itself as the entry screen.
        currentScreen.value = AppScreen.ADDONS
    }
}
