/*
 * Records each edit of a row's barcode text by replacing the whole list. The product's own barcode
 * is not changed here.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

private class RowBarcodeChanged(
    private val rows: MutableState<List<ImportRowState>>,
    private val idx: Int,
    private val row: ImportRowState,
) : (String) -> Unit {
    override fun invoke(v: String) {
        rows.value = rows.value.toMutableList().also {
            it[idx] = row.copy(barcodeInput = v)
        }
    }
}
