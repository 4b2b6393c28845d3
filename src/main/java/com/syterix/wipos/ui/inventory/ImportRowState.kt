package com.syterix.wipos.ui.inventory

import com.syterix.wipos.db.entities.Product

/** Per-row UI state for a product import. */
internal data class ImportRowState(
    val product: Product,
    val isEditingBarcode: Boolean = false,
    val barcodeInput: String = product.barcode,
)
