package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToFnbEntry(
    private val currentScreen: MutableState<AppScreen>,
    private val fnbEntryScreen: MutableState<AppScreen>
) :
    () -> Unit {
    override fun invoke() {
        // Remember where F&B was opened from before switching to it.
        fnbEntryScreen.value = currentScreen.value
        // Must run after the save above, or the entry screen would record FNB itself.
        currentScreen.value = AppScreen.FNB
    }
}
