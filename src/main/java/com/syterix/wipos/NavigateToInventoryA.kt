/*
 * Sets the shared screen state to the inventory screen, so readers of it show inventory.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToInventoryA(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.INVENTORY
  }
}
