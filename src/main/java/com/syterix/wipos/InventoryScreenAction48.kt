/*
 * No-argument callback that sets the currentScreen state back to INVENTORY.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

private class InventoryScreenAction48(
    val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = AppScreen.INVENTORY
    }
}
