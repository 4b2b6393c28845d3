/*
 * Copies the add-ons entry state's value, read at call time, into the shared current-screen state.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class NavigateAddOnsEntryAction(
    private val addOnsEntryScreen: MutableState<AppScreen>,
    private val currentScreen: MutableState<AppScreen>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = addOnsEntryScreen.value
    }
}
