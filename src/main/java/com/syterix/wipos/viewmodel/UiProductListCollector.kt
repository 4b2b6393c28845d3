package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.UiProduct
import kotlinx.coroutines.flow.FlowCollector

internal class UiProductListCollector(
    private val collector: FlowCollector<List<UiProduct>>
) : FlowCollector<List<Product>> {
    override suspend fun emit(value: List<Product>) {
        // productId takes the barcode, so anything keyed on productId is keyed on barcode. Output
        // keeps the input's order and size; the other fields copy across under the same names.
        collector.emit(value.map { product ->
            UiProduct(
                productId = product.barcode,
                productName = product.productName,
                sellingPrice = product.sellingPrice,
                stockBalance = product.stockBalance,
                unit = product.unit,
                category = product.category,
                backorderEnabled = product.backorderEnabled,
                itemCost = product.itemCost,
                lowStockAlert = product.lowStockAlert,
                sellByWeight = product.sellByWeight,
                hasVariant = product.hasVariant,
                imageUrl = product.imageUrl,
                useScaleBarcode = product.useScaleBarcode
            )
        })
    }
}
