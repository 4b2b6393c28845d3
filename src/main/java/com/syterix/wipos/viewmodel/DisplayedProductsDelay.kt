package com.syterix.wipos.viewmodel

import kotlin.text.isBlank

/**
 * Debounce delay (ms) before re-running the grid filter for a search query:
 * none for a blank query, 300ms otherwise.
 */
internal object DisplayedProductsDelay : (String) -> Long {
    override fun invoke(query: String): Long {
        // A cleared search refilters at once instead of waiting out the debounce.
        return if (query.isBlank()) 0L else 300L
    }
}
