package com.syterix.wipos.util

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant

/** What [InventoryExcelHelper.importFromExcel] read from a sheet: products, and their variants by barcode. */
data class ImportedInventory(
    val products: List<Product>,
    val variantsByBarcode: Map<String, List<ProductVariant>>
)
