package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

private class RowUseExistingBarcode(
    private val rows: MutableState<List<ImportRowState>>,
    private val idx: Int,
    private val row: ImportRowState,
) : () -> Unit {
    override fun invoke() {
        rows.value = rows.value.toMutableList().also {
            // Closes the editor and discards unsubmitted typed text, keeping the product's barcode.
            it[idx] = row.copy(isEditingBarcode = false, barcodeInput = row.product.barcode)
        }
    }
}
