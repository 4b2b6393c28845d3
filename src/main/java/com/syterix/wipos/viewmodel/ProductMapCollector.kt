/*
 * Converts each emitted list of database products into UI products and forwards the converted list
 * downstream. ProductMapFlow installs one of these per collection, so each upstream emission
 * yields exactly one downstream emission.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.UiProduct
import kotlinx.coroutines.flow.FlowCollector

// Inner class to handle the collection logic
internal class ProductMapCollector(
    private val downstream: FlowCollector<List<UiProduct>>
) : FlowCollector<List<Product>> {
    
    override suspend fun emit(value: List<Product>) {
        // One UiProduct per Product in the same order, with productName, sellingPrice and itemCost
        // renamed to displayName, price and cost; an empty list still emits an empty list.
        val mapped = value.map { product ->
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
                imageUrl = product.imageUrl
            )
        }
        downstream.emit(mapped)
    }
}
