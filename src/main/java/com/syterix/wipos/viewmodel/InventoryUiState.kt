package com.syterix.wipos.viewmodel

/**
 * Defaults: not loading, no message and no import preview.
 */
data class InventoryUiState(
    val isLoading: Boolean = false,
    val message: String? = null,
    val importPreview: ImportPreview? = null,
    /** The two-way product sync (syncAllProducts) is running; its outcome is in [syncMessage]. */
    val isSyncing: Boolean = false,
    val syncMessage: String? = null,
    /** An import (executeImport) is running; its outcome is in [importMessage]. */
    val isImporting: Boolean = false,
    val importMessage: String? = null,
)
