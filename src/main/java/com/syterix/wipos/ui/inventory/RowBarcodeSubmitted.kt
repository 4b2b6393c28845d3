package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

private class RowBarcodeSubmitted(
    private val row: ImportRowState,
    private val rows: MutableState<List<ImportRowState>>,
    private val idx: Int,
) : () -> Unit {
    override fun invoke() {
        // Input is trimmed; blank input leaves the row untouched, otherwise the barcode is applied
        // and the editor closed (a row is skipped only while its barcode clashes).
        val nb = row.barcodeInput.trim()
        if (nb.isNotBlank()) rows.value = rows.value.toMutableList().also {
            it[idx] = row.copy(product = row.product.copy(barcode = nb), isEditingBarcode = false)
        }
    }
}
