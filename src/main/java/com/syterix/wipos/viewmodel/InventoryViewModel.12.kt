package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryViewModel(app: Application) : AndroidViewModel(app) {
    private lateinit var repository: WiPosRepository
    private val _uiState = MutableStateFlow(InventoryUiState())

    fun resetAll() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                repository.resetAll()
                _uiState.update { it.copy(message = "All data has been reset") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Reset failed: ${e.message}") }
            } finally {
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** Apply (link) an existing modifier group to a chosen set of
     *  products, then pushes the updated link set for every affected
     *  product. Records the outcome in message. */
    fun applyGlobalModifierGroup(groupId: Long, targets: List<Product>) {
        // Returns before isLoading is set, so a locked catalog leaves state and message untouched.
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                targets.forEach { product ->
                    repository.linkProductModifierGroup(
                        ProductModifierGroup(product.barcode, groupId))
                }
                // Pushes start only after every link is stored, so a failed link skips all cloud
                // pushes, though links stored before it stay local.
                targets.forEach { pushModifierLinksForProduct(it.barcode) }
                val n = targets.size
                // One target reads "Linked to 1 product"; an empty list gives "Linked to 0
                // products".
                _uiState.update { it.copy(message = "Linked to $n product${if (n == 1) "" else "s"}") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to link: ${e.message}") }
            } finally {
                // Runs on success and failure, so the loading flag never stays set.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** Re-push one product's modifier-group links to the cloud. Resolves
     *  each local group's cloudId so the pushed links reference the
     *  cloud group. */
    private suspend fun pushModifierLinksForProduct(barcode: String) {
        val groupCloudId = repository.getAllModifierGroups().associate { it.groupId to it.cloudId }
        // Links whose group has no entry in the map, or maps to null, are left out, so only
        // cloud-known groups are pushed.
        val cloudIds = repository.getLinksForProduct(barcode)
            .mapNotNull { groupCloudId[it.groupId] }
        SupabaseSync.pushProductModifierLinks(barcode, cloudIds)
    }

}
