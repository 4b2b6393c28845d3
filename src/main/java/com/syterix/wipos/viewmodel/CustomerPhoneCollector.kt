/*
 * Reduces each POS UI state to its customer phone and forwards it.
 */
package com.syterix.wipos.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class CustomerPhoneCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<PosUiState> {
    override suspend fun emit(value: PosUiState) {
        // An unchanged phone is emitted again with every state.
        collector.emit(value.customerPhone)
    }
}
