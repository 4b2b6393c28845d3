/*
 * Flips one barcode in or out of the shared selection set.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class BarcodeToggled(
  private val selectedBarcodes: MutableState<Set<String>>,
) : (String) -> Unit {
  override fun invoke(code: String) {
    // Toggling the same code twice restores the set.
    selectedBarcodes.value = if (selectedBarcodes.value.contains(code)) selectedBarcodes.value - code else selectedBarcodes.value + code
  }
}
