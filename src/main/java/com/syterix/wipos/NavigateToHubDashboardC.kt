/*
 * Sets the shared screen state to the hub dashboard, so composables observing that state switch to
 * the dashboard.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToHubDashboardC(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.HUB_DASHBOARD
  }
}
