package com.syterix.wipos.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.util.ProductImageHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WiPosRepository(application.database, application)

    private val _uiState = MutableStateFlow(InventoryUiState())

    fun changeBarcodeProduct(oldBarcode: String, newProduct: Product, context: Context? = null, photoUri: Uri? = null) {
        if (catalogLockedOnSub()) return
        // The photo is read before the coroutine starts, so the bytes are in hand before any
        // database change begins.
        val prePhotoBytes: ByteArray? = if (context != null && photoUri != null)
            ProductImageHelper.readUriBytes(context, photoUri) else null
        // A failed read does not stop the update; the product is still saved, just without a
        // photo.
        if (photoUri != null && prePhotoBytes == null) {
            _uiState.update { it.copy(message = "Could not read photo — please try again") }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                repository.changeBarcodeProduct(oldBarcode, newProduct)
                repository.ensureCategoryExists(newProduct.category)
                val photoUrl = if (context != null && prePhotoBytes != null) {
                    uploadBytesAndSaveLocal(context, newProduct.barcode, prePhotoBytes)
                } else null
                // imageUrl changes only when the upload returned a URL; otherwise the product is
                // pushed as given.
                val finalProduct = if (photoUrl != null) {
                    val updated = newProduct.copy(imageUrl = photoUrl)
                    repository.updateProduct(updated)
                    updated
                } else {
                    newProduct
                }
                // Push both the new product and the old-barcode record so the remote side sees the change
                val oldProduct = repository.getProductByBarcode(oldBarcode)
                // listOfNotNull drops the old-barcode record when the lookup finds nothing, so
                // only the new product is pushed.
                SupabaseSync.pushProducts(listOfNotNull(finalProduct, oldProduct))
                _uiState.update { it.copy(message = "Product updated") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to update: ${e.message}") }
            } finally {
                // Clears loading after both success and failure.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun deactivateProduct(barcode: String) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                repository.deactivateProduct(barcode)
                // The stored row is re-read after deactivation so the push carries the
                // repository's state.
                repository.getProductByBarcode(barcode)?.let { product ->
                    SupabaseSync.pushProducts(listOf(product))
                }
                _uiState.update { it.copy(message = "Product deactivated") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Deactivation failed: ${e.message}") }
            }
        }
    }

    fun adjustStock(barcode: String, delta: Double) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                // Nothing is pushed here; success sets no message.
                repository.adjustStock(barcode, delta)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Stock adjustment failed: ${e.message}") }
            }
        }
    }

    fun logProductLimitHit(context: Context) {
        viewModelScope.launch {
            SupabaseSync.logProductLimitHit(context)
        }
    }
}
