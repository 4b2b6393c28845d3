/*
 * Immutable screen state for table, order, loading, checkout, toast, navigation and
 * void-confirmation flags; every field has a default, so FnbUiState() gives the starting state.
 */
package com.syterix.wipos.viewmodel

data class FnbUiState(
    val selectedTableId: Long? = null,
    val currentOrderId: Long? = null,
    val isLoading: Boolean = false,
    val checkoutSuccess: FnbCheckoutResult? = null,
    val toastMessage: String? = null,
    val navigateToOrder: Boolean = false,
    val pendingVoidHasFiredItems: Boolean = false
)
