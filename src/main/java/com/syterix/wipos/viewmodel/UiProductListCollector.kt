/*
 * Converts each list of stored products into UI product models and emits the result downstream,
 * one list per upstream list.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.UiProduct
import kotlinx.coroutines.flow.FlowCollector

internal class UiProductListCollector(
    private val collector: FlowCollector<List<UiProduct>>
) : FlowCollector<List<Product>> {
    /**
     * Fields are copied one to one, but several are renamed: productName becomes displayName,
     * sellingPrice becomes price and itemCost becomes cost, so look here when tracing a UI field
     * back to its entity field.
     */
    override suspend fun emit(value: List<Product>) {
        // Output keeps the input's order and size.
        collector.emit(value.map { product ->
            UiProduct(
                barcode = product.barcode,
                displayName = product.productName,
                price = product.sellingPrice,
                stockBalance = product.stockBalance,
                unit = product.unit,
                category = product.category,
                backorderEnabled = product.backorderEnabled,
                cost = product.itemCost,
                lowStockAlert = product.lowStockAlert,
                sellByWeight = product.sellByWeight,
                hasVariant = product.hasVariant,
                imageUrl = product.imageUrl,
                useScaleBarcode = product.useScaleBarcode
            )
        })
    }
}
