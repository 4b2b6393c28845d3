/*
 * Sets the shared screen state to the packages screen, so composables reading it switch.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToPackages(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.PACKAGES
  }
}
