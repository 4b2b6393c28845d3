/*
 * Sets the current-screen state to whatever screen the add-ons entry state holds when invoked.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class NavigateAddOnsEntryAction2(
    private val addOnsEntryScreen: MutableState<AppScreen>,
    private val currentScreen: MutableState<AppScreen>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = addOnsEntryScreen.value
    }
}
