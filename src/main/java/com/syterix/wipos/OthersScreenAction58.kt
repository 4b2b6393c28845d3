/*
 * No-argument callback that writes OTHERS into the shared currentScreen state.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class OthersScreenAction58(
    val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }
}
