/*
 * Sets the shared screen state to the hub dashboard, so composables that read it switch to that
 * screen.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToHubDashboardA(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.HUB_DASHBOARD
  }
}
