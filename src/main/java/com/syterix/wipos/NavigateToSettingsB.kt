/*
 * Sets the shared screen state to the settings screen, so readers of it show settings.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToSettingsB(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.SETTINGS
  }
}
