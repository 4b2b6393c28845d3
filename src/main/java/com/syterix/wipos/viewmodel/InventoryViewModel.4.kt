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

    private val repository = WiPosRepository(application)

    private val _uiState = MutableStateFlow(InventoryUiState())

    fun addProduct(product: Product, context: Context?, photoUri: Uri?) {
        if (catalogLockedOnSub()) return
        val rawPhoto = if (context != null && photoUri != null) {
            ProductImageHelper.readUriBytes(context, photoUri)
        } else null
        // A photo that cannot be read does not stop the add. The product is saved without an
        // image.
        if (photoUri != null && rawPhoto == null) {
            _uiState.update { it.copy(message = "Could not read photo — please try again") }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The row is inserted before the upload, and the image URL is written afterwards
                // with a second update. If the upload returns null, the stored product keeps its
                // original imageUrl.
                repository.insertProduct(product)
                repository.ensureCategoryExists(product.category)
                var finalProduct = product
                if (context != null && rawPhoto != null) {
                    val url = uploadBytesAndSaveLocal(context, product.barcode, rawPhoto)
                    if (url != null) {
                        finalProduct = product.copy(imageUrl = url)
                        repository.updateProduct(finalProduct)
                    }
                }
                // Pushes finalProduct so the remote copy gets the new URL when the upload
                // succeeded.
                SupabaseSync.pushProducts(listOf(finalProduct))
                _uiState.update { it.copy(message = "Product added") }
            } catch (e: Exception) {
                // Any later step can fail after the local insert has already happened, including
                // the category check, the upload or the push.
                _uiState.update { it.copy(message = "Failed to add: ${e.message}") }
            } finally {
                // Loading ends on every path, including non-Exception throwables
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

}
