/*
 * Wraps a product-list flow as a cold flow of UI product lists; each collect starts the upstream
 * afresh and converts through a new ProductMapCollector.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.UiProduct
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted product list to UI products
private class ProductMapFlow(
    private val upstream: Flow<List<Product>>
) : Flow<List<UiProduct>> {
    
    override suspend fun collect(collector: FlowCollector<List<UiProduct>>) {
        upstream.collect(ProductMapCollector(collector))
    }
}
