package com.syterix.wipos.viewmodel

/**
 * Defaults: not loading, no message and no import preview.
 */
data class InventoryUiState(
    val isLoading: Boolean = false,
    val message: String? = null,
    val importPreview: ImportPreview? = null,
)
