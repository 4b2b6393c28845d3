package com.syterix.wipos.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.AppDatabase
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.util.ProductImageHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WiPosRepository(AppDatabase.get(application))

    private val filterState = MutableStateFlow(
        Triple<String?, String, Boolean>(null, "", false)
    )
    private val _uiState = MutableStateFlow(InventoryUiState())

    fun upsertProduct(product: Product, context: Context? = null, photoUri: Uri? = null) {
        // When this returns true, nothing is read, saved or reported.
        if (catalogLockedOnSub()) return
        // Read the photo bytes before launching the coroutine, so they are
        // already in memory when the save runs.
        val rawBytes: ByteArray? = if (context != null && photoUri != null) {
            com.syterix.wipos.util.ProductImageHelper.readUriBytes(context, photoUri)
        } else null
        // Tell the operator right away if the photo couldn't be read; the
        // save still goes ahead without the photo.
        if (photoUri != null && rawBytes == null) {
            // This message is overwritten by the coroutine's later result message.
            _uiState.update { it.copy(message = "Could not read photo — please try again") }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true) }
            try {
                repository.upsertProduct(product)
                repository.ensureCategoryExists(product.category)

                var finalProduct = product
                // The photo is only uploaded when its bytes were read; a
                // returned URL is stored on the product.
                if (context != null && rawBytes != null) {
                    val url = uploadBytesAndSaveLocal(context, product.barcode, rawBytes)
                    if (url != null) {
                        finalProduct = product.copy(photoUrl = url)
                        // The row is written twice: first without the new URL, then with it. If
                        // the upload returns null, the stored row keeps the product's original
                        // photoUrl.
                        repository.updateProduct(finalProduct)
                    }
                }

                // A failure here still reports "Failed to save", although the product row is
                // already stored locally. finalProduct carries the uploaded URL when there is one.
                SupabaseSync.pushProducts(listOf(finalProduct))
                _uiState.update { it.copy(message = "Product saved") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save: ${e.message}") }
            } finally {
                // This runs after both success and failure, so isSaving is cleared whenever the
                // coroutine ends.
                _uiState.update { it.copy(isSaving = false) }
            }
        }
    }

}
