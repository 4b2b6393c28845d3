package com.syterix.wipos.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.repository.WiPosRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Reports progress and results of file export, template saving and import preview through
 * _uiState.
 */
class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WiPosRepository.getInstance(application)

    private val _uiState = MutableStateFlow(InventoryUiState())

    fun exportToExcel(context: Context, uri: Uri) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val products = repository.getAllProductsForExport()
                withContext(Dispatchers.IO) {
                    writeExcel(context, uri, products)
                }
                _uiState.update { it.copy(message = "Exported ${products.size} products") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Export failed: ${e.message}") }
            } finally {
                // Clears isLoading whether the export succeeded or threw, after the result message
                // is set.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Unlike export and import, this leaves isLoading untouched.
     */
    fun saveTemplate(context: Context, uri: Uri) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    saveTemplateFile(context, uri)
                }
                _uiState.update { it.copy(message = "Template saved") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save template: ${e.message}") }
            }
        }
    }

    fun previewImport(context: Context, uri: Uri) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val imported = withContext(Dispatchers.IO) {
                    parseImportFile(context, uri)
                }
                // An empty file only sets a message; no importPreview is created.
                if (imported.products.isEmpty()) {
                    _uiState.update { it.copy(message = "No products found in file") }
                    return@launch
                }

                // Check for duplicates by barcode
                val duplicates = mutableMapOf<String, Product>()
                for (product in imported.products) {
                    // One lookup per imported row, run one after another.
                    val existing = repository.getProductByBarcode(product.barcode)
                    if (existing != null) {
                        // Keyed by barcode and holds the product already stored, not the imported
                        // one; repeated barcodes in the file keep a single entry.
                        duplicates[product.barcode] = existing
                    }
                }

                _uiState.update {
                    it.copy(
                        importPreview = ImportPreview(
                            imported.products,
                            duplicates,
                            imported.variantsByBarcode
                        )
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to read file: ${e.message}") }
            } finally {
                // Runs even after the early return for an empty file, so isLoading is cleared on
                // every exit path.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

}
