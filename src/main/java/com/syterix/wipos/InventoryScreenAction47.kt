/*
 * No-argument callback that writes INVENTORY into the shared currentScreen state.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class InventoryScreenAction47(
    val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.INVENTORY
    }
}
