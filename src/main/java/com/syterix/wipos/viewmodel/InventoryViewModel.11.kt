package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.AppDatabase
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WiPosRepository(AppDatabase.getInstance(application))
    private val _uiState = MutableStateFlow(InventoryUiState())

    /**
     * Save imported products to the database.
     *
     * Existing products keep their original creation time, and variants given
     * for a barcode are saved and pushed as well. After saving we extract
     * distinct non-blank categories and ensure they exist in the categories
     * table, then push the products.
     */
    fun executeImport(
        products: List<Product>,
        skippedBarcodes: List<String>,
        variantsByBarcode: Map<String, List<ProductVariant>>
    ) {
        // Imports are refused while the catalog is locked.
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            // Clearing pendingImport here keeps the same pending batch from being offered again
            // while it runs.
            _uiState.update { it.copy(isImporting = true, pendingImport = null) }
            try {
                var imported = 0

                products.forEach { product ->
                    val existing = repository.getProductByBarcode(product.barcode)
                    // An existing row's createdAt wins over the imported value, so re-importing a
                    // barcode never resets its creation time.
                    val merged = if (existing != null) product.copy(createdAt = existing.createdAt) else product
                    repository.upsertProduct(merged)
                    imported++

                    // Save and push variants for this barcode, if any
                    variantsByBarcode[product.barcode]?.let { variants ->
                        repository.saveVariants(product.barcode, variants)
                        // Variants are pushed per barcode before the product list itself is
                        // pushed.
                        SupabaseSync.pushVariants(product.barcode, variants)
                    }
                }

                // Merge imported categories into category table (dedupe, skip blanks).
                products.map { it.category }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .forEach { repository.ensureCategoryExists(it) }

                SupabaseSync.pushProducts(products)

                val parts = mutableListOf("Imported $imported products")
                if (skippedBarcodes.isNotEmpty()) {
                    // With 3 imported and skipped ["A", "B"], the message reads "Imported 3
                    // products. 2 skipped — duplicate barcode: A, B".
                    parts.add("${skippedBarcodes.size} skipped — duplicate barcode: ${skippedBarcodes.joinToString(", ")}")
                }

                _uiState.update {
                    it.copy(importMessage = parts.joinToString(". "))
                }
            } catch (e: Exception) {
                // Products saved before the failure stay saved; only the message reports the
                // failure.
                _uiState.update { it.copy(importMessage = "Import failed: ${e.message}") }
            } finally {
                // Runs on success and failure alike, so the importing flag never stays set.
                _uiState.update { it.copy(isImporting = false) }
            }
        }
    }

    /** Clears the pending import. */
    fun cancelImport() {
        _uiState.update { it.copy(pendingImport = null) }
    }
}
