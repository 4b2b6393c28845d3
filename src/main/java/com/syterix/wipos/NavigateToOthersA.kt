/*
 * Sets the shared screen state to the others screen, so composables reading it switch.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToOthersA(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.OTHERS
  }
}
