package com.syterix.wipos.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.util.ProductImageHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryViewModel(
    application: Application,
    private val repository: WiPosRepository
) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(InventoryUiState())

    fun addCategory(name: String, photoUri: Uri?, context: Context?) {
        // The satellite check runs before any photo bytes are read, so a locked device does no
        // work.
        if (catalogLockedOnSub()) return
        // Read photo bytes immediately; upload in background.
        val rawPhoto = if (context != null && photoUri != null)
            ProductImageHelper.readUriBytes(context, photoUri) else null
        viewModelScope.launch {
            try {
                // The category is saved first without a photo because the upload needs the
                // categoryId it gets from this save.
                val cat = repository.saveCategory(null, name, null, true)
                val finalCat = if (context != null && rawPhoto != null) {
                    val path = uploadCategoryBytesAndSaveLocal(context, cat.categoryId, rawPhoto)
                    // A second save records the uploaded path. If the upload returns null, the
                    // category is kept without a photo rather than failing.
                    if (path != null) repository.saveCategory(cat.categoryId, cat.name, path, true) else cat
                } else cat
                // Only the final version is pushed, so the remote copy gets the photo path when
                // the upload succeeded.
                SupabaseSync.pushCategories(listOf(finalCat))
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to add category: ${e.message}") }
            }
        }
    }

    fun updateCategory(
        categoryId: String,
        oldName:    String,
        newName:    String,
        photoUri:   Uri?,
        removePhoto: Boolean,
        context:    Context?
    ) {
        if (catalogLockedOnSub()) return
        // Read photo bytes now; upload in background.
        val rawPhoto = if (context != null && photoUri != null)
            ProductImageHelper.readUriBytes(context, photoUri) else null

        viewModelScope.launch {
            try {
                val finalPath = when {
                    // Removing the photo takes priority over a newly picked one, whose bytes are
                    // then never uploaded.
                    removePhoto     -> null
                    rawPhoto != null -> {
                        context?.let { uploadCategoryBytesAndSaveLocal(it, categoryId, rawPhoto) }
                    }
                    else            -> null
                }

                // A photo path is passed only when the photo is removed or replaced. In every
                // other case, including a failed upload or a missing context, null is passed.
                val updatedCat = repository.saveCategory(
                    categoryId,
                    newName,
                    if (removePhoto || rawPhoto != null) finalPath else null,
                    true
                )
                SupabaseSync.pushCategories(listOf(updatedCat))
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to update category: ${e.message}") }
            }
        }
    }

    /** Deletes a category. When the repository refuses because products still
     *  reference it, a message explains why. */
    fun deleteCategory(categoryId: String, name: String) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                val deleted = repository.deleteCategory(categoryId, name)
                if (deleted) {
                    // The remote delete runs only after the local delete succeeds, so a category
                    // that still has products stays on both sides.
                    SupabaseSync.deleteCategory(categoryId)
                } else {
                    _uiState.update {
                        it.copy(message = "\"$name\" still has products — move or delete them first")
                    }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to delete category: ${e.message}") }
            }
        }
    }

    /** Persists the given category order in the local repository. */
    fun reorderCategories(orderedIds: List<String>) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                repository.reorderCategories(orderedIds)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Reorder failed: ${e.message}") }
            }
        }
    }

    fun clearMessage() = _uiState.update { it.copy(message = null) }

    /** Catalog edits belong to the Main device. Returns true (and sets a message)
     *  when this device is a satellite and the caller must bail out. */
    private fun catalogLockedOnSub(): Boolean {
        if (SupabaseAuth.isSatellite()) {
            _uiState.update { it.copy(message = "Products are managed on the Main device") }
            return true
        }
        return false
    }

}
