/*
 * Sets the shared screen state to the others screen, so readers of it display it.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToOthersB(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.OTHERS
  }
}
