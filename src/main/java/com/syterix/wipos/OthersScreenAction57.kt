/*
 * No-argument callback that switches the shared currentScreen state to OTHERS.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class OthersScreenAction57(
    val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }
}
