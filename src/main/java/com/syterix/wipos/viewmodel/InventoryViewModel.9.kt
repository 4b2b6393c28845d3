package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WiPosRepository.getInstance(application)

    private val _uiState = MutableStateFlow(InventoryUiState())
    private val _cloudImportState = MutableStateFlow<CloudImportState>(CloudImportState.Idle)

    // ─── Cloud Import Check ─────────────────────────────────────────
    // When the local DB is empty, fetches products from Supabase.

    fun checkCloudProducts() {
        viewModelScope.launch {
            // Satellite devices skip the cloud check
            if (SupabaseAuth.isSatellite()) return@launch

            doCheckCloudProducts()
        }
    }

    private suspend fun doCheckCloudProducts() {
        _cloudImportState.value = CloudImportState.Checking
        try {
            // Check locally first — if products exist, no need to hit cloud
            val localCount = repository.countActiveProducts()
            // Any active local product suppresses the cloud prompt, so a device with local data
            // never queries the cloud here.
            if (localCount > 0) {
                _cloudImportState.value = CloudImportState.Idle
                return
            }

            // Fetch products from cloud
            val result = SupabaseSync.fetchCloudProducts()
            _cloudImportState.value = if (result.items.isNotEmpty()) {
                CloudImportState.Available(result.items)
            } else {
                CloudImportState.Idle
            }
        } catch (_: Exception) {
            // A failed check is treated like "nothing to import": no prompt and no error message.
            _cloudImportState.value = CloudImportState.Idle
        }
    }

    /** Execute cloud import: upsert products + fetch/import variants */
    fun executeCloudImport(products: List<Product>) {
        viewModelScope.launch {
            _cloudImportState.value = CloudImportState.Importing
            try {
                // 1. Insert products locally
                repository.upsertProducts(products)

                // 2. Fetch and import variants for variant-enabled products
                val variantProductIds = products
                    .filter { it.hasVariant }
                    .map { it.barcode }
                // Skips the variant fetch entirely when no imported product has variants.
                if (variantProductIds.isNotEmpty()) {
                    val cloudVariants = SupabaseSync.fetchCloudVariants(variantProductIds)
                    // Every variant-enabled barcode is saved, so a product with no variants in the
                    // cloud gets saveVariants with an empty list.
                    for (barcode in variantProductIds) {
                        val variants = cloudVariants[barcode] ?: emptyList()
                        repository.saveVariants(barcode, variants)
                    }
                }

                _uiState.update {
                    it.copy(message = "Imported ${products.size} products from cloud")
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(message = "Cloud import failed: ${e.message}")
                }
            } finally {
                // Runs on success and failure alike, so the import prompt always closes and the
                // outcome is shown only through the message.
                _cloudImportState.value = CloudImportState.Idle
            }
        }
    }

    /** Dismiss the cloud import prompt */
    fun dismissCloudImport() {
        _cloudImportState.value = CloudImportState.Idle
    }

    // ─── Export ─────────────────────────────────────────────────────

    fun exportInventory(onComplete: (List<Product>) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val products = repository.getAllProductsForExport()
                // viewModelScope runs on the main dispatcher, so onComplete runs there too; if the
                // callback throws, the error is caught below and reported as "Export failed".
                onComplete(products)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Export failed: ${e.message}") }
            } finally {
                // Cleared in finally so a failed export never leaves the loading indicator on.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }
}
