/*
 * Collects product lists into the view model's UI state, atomically replacing searchResults on
 * each emission while keeping other fields.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class UiStateUpdater(private val model: PosViewModel) : FlowCollector<List<Product>> {
    override suspend fun emit(value: List<Product>) {
        model._uiState.update { it.copy(searchResults = value) }
    }
}
