/*
 * Sets the shared screen state to the hub dashboard, so every composable that reads it shows the
 * dashboard.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToHubDashboardB(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.HUB_DASHBOARD
  }
}
