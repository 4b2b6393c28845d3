/*
 * Sets the shared current-screen state to OTHERS each time it is called.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class NavigateOthersAction3(
    private val currentScreen: MutableState<AppScreen>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }
}
