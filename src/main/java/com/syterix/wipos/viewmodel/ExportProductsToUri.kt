/*
 * Opens the content URI for writing and hands the products, plus any variants keyed by barcode, to
 * InventoryExcelHelper.exportToExcel; failures surface as exceptions to the caller.
 */
package com.syterix.wipos.viewmodel

import android.content.Context
import android.net.Uri
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.util.InventoryExcelHelper

/**
 * Export [products] to [uri].
 *
 *  1. Open the URI for writing
 *  2. Delegate to InventoryExcelHelper
 */
internal fun exportProductsToUri(
    context: Context,
    uri: Uri,
    products: List<Product>,
    variantsByBarcode: Map<String, List<ProductVariant>> = emptyMap(),
) {
    // openOutputStream can return null, which becomes an exception here rather than a silent
    // no-op.
    val out = context.contentResolver.openOutputStream(uri)
        ?: throw Exception("Cannot open file for writing")
    // use closes the stream even when the export throws.
    out.use { InventoryExcelHelper.exportToExcel(products, it, variantsByBarcode) }
}
