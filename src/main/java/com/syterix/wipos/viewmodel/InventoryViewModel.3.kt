package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryViewModel(
    application: Application,
    private val repository: WiPosRepository
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(InventoryUiState())
    private val _searchQuery = MutableStateFlow("")
    private val _editVariants = MutableStateFlow<List<ProductVariant>>(emptyList())
    val editVariants: StateFlow<List<ProductVariant>> = _editVariants.asStateFlow()

    fun applyGlobalAdditionalChargeGroup(groupId: Long, targets: List<Product>) {
        // When locked, this returns without a message or a loading change.
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // Capture the previous linkage BEFORE we wipe it.
                val previousBarcodes = repository.getBarcodesForAdditionalChargeGroup(groupId)
                // Unlinking first makes targets the group's entire product set, so an empty list
                // leaves the group linked to no product.
                repository.unlinkAllProductsForAdditionalChargeGroup(groupId)
                targets.forEach { product ->
                    repository.linkProductAdditionalChargeGroup(
                        ProductAdditionalChargeGroup(product.barcode, groupId)
                    )
                }
                // Cloud-push the DELTA: every product that either gained or lost
                // the link.
                val affected = (previousBarcodes + targets.map { it.barcode }).distinct()
                // For example, previous links {A, B} and targets {B, C} push A, B and C. A is
                // pushed so the server drops its link, and distinct keeps B from being pushed
                // twice.
                affected.forEach { pushChargeLinksForProduct(it) }
                _uiState.update {
                    // Gives "1 product" but "0 products" and "2 products".
                    it.copy(message = "Applied to ${targets.size} product${if (targets.size != 1) "s" else ""}")
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to apply: ${e.message}") }
            } finally {
                // Runs on success and on failure, so the loading flag never stays set.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    // ── Product variants ----------------------------------------------------

    fun loadVariantsForEdit(barcode: String) {
        viewModelScope.launch { _editVariants.value = repository.getVariantsByProduct(barcode) }
    }

    fun clearEditVariants() { _editVariants.value = emptyList() }

    fun saveVariants(barcode: String, variants: List<ProductVariant>) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                // The local save finishes before the push, so a failed push leaves the local
                // change in place and only reports the error.
                repository.saveVariants(barcode, variants)
                // Cloud-push the full set.
                SupabaseSync.pushVariants(barcode, variants)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save variants: ${e.message}") }
            }
        }
    }

    fun deleteVariants(barcode: String) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                repository.deleteVariants(barcode)
                // Push empty list to clear server copy too.
                SupabaseSync.pushVariants(barcode, emptyList())
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to clear variants: ${e.message}") }
            }
        }
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * Drop any leftover search query.
     */
    fun clearSearch() {
        _searchQuery.value = ""
    }

}
