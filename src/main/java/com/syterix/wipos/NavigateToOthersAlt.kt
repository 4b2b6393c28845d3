/*
 * Function value that sets the shared current-screen state to the Others tab.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

class NavigateToOthersAlt(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }
}
