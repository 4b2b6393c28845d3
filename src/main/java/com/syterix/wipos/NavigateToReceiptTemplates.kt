/*
 * Sets the shared screen state to the receipt templates screen, so composables reading it switch.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class NavigateToReceiptTemplates(private val currentScreenState: MutableState<AppScreen>) : Function0<Unit> {
  public override fun invoke() {
    currentScreenState.value = AppScreen.RECEIPT_TEMPLATES
  }
}
