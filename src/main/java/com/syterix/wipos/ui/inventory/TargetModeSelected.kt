/*
 * Stores the selected target mode in shared state, replacing the previous value.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class TargetModeSelected(
  private val targetMode: MutableState<TargetMode>,
) : (TargetMode) -> Unit {
  override fun invoke(mode: TargetMode) {
    targetMode.value = mode
  }
}
