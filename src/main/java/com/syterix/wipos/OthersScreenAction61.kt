/*
 * No-argument callback that navigates by setting currentScreen to OTHERS.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class OthersScreenAction61(
    val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }
}
