package com.syterix.wipos.viewmodel

import kotlinx.coroutines.flow.update

/** Marks the order VOID, then removes a temporary takeaway table or frees the table, and clears the selection. */
internal suspend fun FnbViewModel.runVoidOrder(
    reason: String,
    orderId: Long,
    isTemporaryTakeawayTable: Boolean,
    tableId: Long,
) {
    // A blank or whitespace-only reason falls back to the status-only update.
    if (reason.isNotBlank()) {
        repository.updateFnbOrderStatusWithVoidReason(orderId, "VOID", reason)
    } else {
        repository.updateFnbOrderStatus(orderId, "VOID")
    }

    // Temporary takeaway tables are deleted rather than returned to EMPTY.
    if (isTemporaryTakeawayTable) {
        repository.deleteFnbTableById(tableId)
    } else {
        repository.updateFnbTableStatus(tableId, "EMPTY")
    }

    // Selection is cleared only after the repository calls return; a throw leaves it set.
    _uiState.update { currentState ->
        currentState.copy(selectedTableId = null, currentOrderId = null)
    }
}
