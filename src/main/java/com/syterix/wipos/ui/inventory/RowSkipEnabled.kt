package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

private class RowSkipEnabled(
    private val rows: MutableState<List<ImportRowState>>,
    private val idx: Int,
    private val row: ImportRowState,
) : () -> Unit {
    override fun invoke() {
        rows.value = rows.value.toMutableList().also {
            // Closes the editor and resets the input, so the clashing row stays skipped.
            it[idx] = row.copy(isEditingBarcode = false, barcodeInput = row.product.barcode)
        }
    }
}
