/*
 * Turns a stream of UI states into their current order IDs, forwarding every state's ID, nulls and
 * repeats included.
 */
package com.syterix.wipos.viewmodel

import kotlinx.coroutines.flow.FlowCollector

// Collector for current order ID
private class CurrentOrderIdCollector(
    private val downstream: FlowCollector<Long?>
) : FlowCollector<FnbUiState> {
    
    override suspend fun emit(value: FnbUiState) {
        downstream.emit(value.currentOrderId)
    }
}
