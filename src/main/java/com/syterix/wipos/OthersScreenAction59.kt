/*
 * No-argument callback that sets the currentScreen state back to OTHERS.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class OthersScreenAction59(
    val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }
}
