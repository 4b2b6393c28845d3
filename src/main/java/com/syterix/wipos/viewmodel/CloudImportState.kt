/*
 * The states a cloud product import passes through: idle, checking, a list of products found, or
 * importing.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product

sealed class CloudImportState {
    object Idle : CloudImportState()
    object Checking : CloudImportState()
    data class Available(val products: List<Product>) : CloudImportState() {
        val productCount: Int get() = products.size
        /**
         * Counts each non-blank category once.
         */
        val categoryCount: Int get() = products.map { it.category }.filter { it.isNotBlank() }.distinct().size
    }
    object Importing : CloudImportState()
}
