package com.syterix.wipos.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.syterix.wipos.supabase.SupabaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every failed step overwrites errorMessage, so only the latest failure is kept.
     */
    private val _uiState = MutableStateFlow(InventoryUiState())

    /**
     * Compresses a product photo, uploads it for [barcode] and keeps a local copy.
     * Returns the uploaded URL, or null after reporting the failure in the UI state.
     */
    private suspend fun uploadBytesAndSaveLocal(context: Context, barcode: String, raw: ByteArray?): String? {
        // Login and business ID are checked before compressing, so a missing session fails without
        // spending work on the image.
        val token   = SupabaseAuth.getValidToken()
        if (token == null) {
            _uiState.update { it.copy(errorMessage = "Photo upload failed — not logged in") }
            return null
        }
        val biz = SupabaseAuth.getBusinessId()
        if (biz == null) {
            _uiState.update { it.copy(errorMessage = "Photo upload failed — no business ID") }
            return null
        }
        // Each failure sets errorMessage and returns null, so callers only need to check the
        // returned URL.
        val bytes = withContext(Dispatchers.IO) { compressImage(raw) }
        if (bytes == null) {
            _uiState.update { it.copy(errorMessage = "Photo compression failed — unsupported image format") }
            return null
        }
        val url = withContext(Dispatchers.IO) { uploadImage(biz, barcode, bytes, token) }
        if (url == null) {
            _uiState.update { it.copy(errorMessage = "Photo upload failed — check internet connection") }
            return null
        }
        // The local copy is written only after the upload returns a URL, so a failed upload writes
        // no local file, and the saved file holds the same compressed bytes that were uploaded.
        withContext(Dispatchers.IO) { saveImageLocally(context, barcode, bytes) }
        return url
    }

    /**
     * Compresses a category photo, uploads it for [categoryId] and keeps a local copy.
     * Returns the uploaded URL, or null after reporting the failure in the UI state.
     */
    suspend fun uploadCategoryBytesAndSaveLocal(context: Context, categoryId: String, raw: ByteArray?): String? {
        val token   = SupabaseAuth.getValidToken()
        if (token == null) {
            _uiState.update { it.copy(errorMessage = "Photo upload failed — not logged in") }
            return null
        }
        val biz = SupabaseAuth.getBusinessId()
        if (biz == null) {
            _uiState.update { it.copy(errorMessage = "Photo upload failed — no business ID") }
            return null
        }
        val bytes = withContext(Dispatchers.IO) { compressImage(raw) }
        if (bytes == null) {
            _uiState.update { it.copy(errorMessage = "Photo compression failed — unsupported image format") }
            return null
        }
        val url = withContext(Dispatchers.IO) { uploadCategoryImage(biz, categoryId, bytes, token) }
        if (url == null) {
            _uiState.update { it.copy(errorMessage = "Photo upload failed — check internet connection") }
            return null
        }
        // As with products, the category copy is saved only once the upload has a URL.
        withContext(Dispatchers.IO) { saveCategoryImageLocally(context, categoryId, bytes) }
        return url
    }
}
