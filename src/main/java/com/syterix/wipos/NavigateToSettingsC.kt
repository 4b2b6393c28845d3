/*
 * Sets the shared screen state to the settings screen, so composables observing it switch.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToSettingsC(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.SETTINGS
  }
}
