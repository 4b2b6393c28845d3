/*
 * Presents a stream of product lists as a stream of UI product lists by routing every collector
 * through UiProductListCollector.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.UiProduct
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UiProductListFlow(
    private val upstream: Flow<List<Product>>
) : Flow<List<UiProduct>> {
    override suspend fun collect(collector: FlowCollector<List<UiProduct>>) {
        upstream.collect(UiProductListCollector(collector))
    }
}
