/*
 * Immutable UI state holding a single optional message, which defaults to null.
 */
package com.syterix.wipos.viewmodel

data class PackageUiState(
    val message: String? = null
)
