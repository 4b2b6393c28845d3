/*
 * Form state for a restock in progress; its defaults are also what a successful submit resets to.
 */
package com.syterix.wipos.viewmodel

data class RestockUiState(
    val lineItems: List<RestockLineItem> = emptyList(),
    val supplierName: String = "",
    val remark: String = "",
    val searchQuery: String = "",
    val isLoading: Boolean = false
)
