/*
 * Each call assigns AppScreen.OTHERS to the shared currentScreen, with no checks.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

/** Switches to the Others screen. */
internal class OpenOthersScreenSecond(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    /**
     * Has no permission or license gate, unlike the navigate-based actions.
     */
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }
}
