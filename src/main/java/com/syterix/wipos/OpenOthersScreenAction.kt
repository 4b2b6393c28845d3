/*
 * Writes AppScreen.OTHERS into the shared screen state, so Compose code that reads that state
 * recomposes and shows that screen.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class OpenOthersScreenAction(private val currentScreen: MutableState<AppScreen>) : () -> Unit {
    override fun invoke() { currentScreen.value = AppScreen.OTHERS }
}
