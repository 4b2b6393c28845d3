package com.syterix.wipos

import androidx.compose.runtime.MutableState

/**
 * Opens the Add-ons screen, remembering the screen it was opened from in [addOnsEntryScreen].
 */
internal class AddOnsNavigationAction(
    private val currentScreen: MutableState<AppScreen>,
    private val addOnsEntryScreen: MutableState<AppScreen>,
) : () -> Unit {
    override fun invoke() {
        // The origin must be captured before currentScreen is overwritten. Otherwise the entry
        // screen would read ADDONS.
        addOnsEntryScreen.value = currentScreen.value
        currentScreen.value = AppScreen.ADDONS
    }
}
