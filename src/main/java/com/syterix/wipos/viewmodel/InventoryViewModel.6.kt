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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class InventoryViewModel(
    application: Application,
    private val repository: WiPosRepository
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(InventoryUiState())

    fun updateProduct(product: Product, context: Context? = null, photoUri: Uri? = null) {
        if (catalogLockedOnSub()) return
        // Read photo bytes synchronously, before launching in viewModelScope.
        val rawPhoto: ByteArray? = if (context != null && photoUri != null)
            ProductImageHelper.readUriBytes(context, photoUri) else null
        // An unreadable photo only sets a message here. The edit below is still saved, just
        // without a new image.
        if (photoUri != null && rawPhoto == null) {
            _uiState.update { it.copy(error = "Could not read photo — please try again") }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // No new photo and no image URL on the edited product: if the stored product
                // still has an image, refresh it on the IO dispatcher.
                if (context != null && product.imageUrl == null && rawPhoto == null) {
                    val existing = repository.getProductByBarcode(product.barcode)
                    if (existing?.imageUrl != null) {
                        withContext(Dispatchers.IO) {
                            refreshProductImage(context, product)
                        }
                    }
                }
                repository.updateProduct(product)
                repository.ensureCategoryExists(product.category)
                // If new photo bytes were read: upload them and save locally, then store the URL
                var finalProduct = product
                // The product is saved before the upload, so a failed or null upload leaves the
                // edit stored with the imageUrl it came with.
                if (context != null && rawPhoto != null) {
                    val url = uploadBytesAndSaveLocal(context, product.barcode, rawPhoto)
                    if (url != null) {
                        finalProduct = product.copy(imageUrl = url)
                        repository.updateProduct(finalProduct)
                    }
                }
                // This pushes finalProduct so the remote copy gets the uploaded URL when there is
                // one.
                SupabaseSync.pushProducts(listOf(finalProduct))
                // Success is reported through the error field, replacing any earlier photo
                // message.
                _uiState.update { it.copy(error = "Product updated") }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Failed to update: ${e.message}") }
            } finally {
                // This clears the loading flag after both success and failure.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

}
