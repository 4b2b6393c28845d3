/*
 * Maps each emitted list of database categories to UiCategory models, keeping id, name, image URL,
 * sort order and the list order.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.model.UiCategory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UiCategoryFlow(
    private val source: Flow<List<Category>>
) : Flow<List<UiCategory>> {
    override suspend fun collect(collector: FlowCollector<List<UiCategory>>) {
        // Each source emission yields one UI list, and an empty input gives an empty list.
        source.collect { categories ->
            collector.emit(
                categories.map { c ->
                    UiCategory(
                        c.categoryId,
                        c.name,
                        c.imageUrl,
                        c.sortOrder
                    )
                }
            )
        }
    }
}
