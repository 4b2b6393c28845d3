package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

private class RowSkipEnabled(
    private val rows: MutableState<List<ImportRowState>>,
    private val idx: Int,
    private val row: ImportRowState,
) : () -> Unit {
    override fun invoke() {
        rows.value = rows.value.toMutableList().also {
            // Marks the row skipped and resets the input to the product's barcode.
            it[idx] = row.copy(skip = true, barcodeInput = row.product.barcode)
        }
    }
}
