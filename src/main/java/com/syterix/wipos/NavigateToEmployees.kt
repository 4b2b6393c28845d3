/*
 * Sets the shared screen state to the employees screen, so composables reading it show that
 * screen.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToEmployees(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.EMPLOYEES
  }
}
