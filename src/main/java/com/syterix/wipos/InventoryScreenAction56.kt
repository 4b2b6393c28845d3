/*
 * No-argument callback that returns the shared currentScreen state to INVENTORY.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class InventoryScreenAction56(
    val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.INVENTORY
    }
}
