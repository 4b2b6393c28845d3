package com.syterix.wipos.viewmodel

import android.content.Context
import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun updateCategoryTask(
    viewModel: InventoryViewModel,
    oldName: String,
    newName: String,
    categoryId: String,
    context: Context?,
    rawPhoto: ByteArray?,
    removePhoto: Boolean
) {
    try {
        // A rename uses renameCategoryEverywhere; otherwise the current imageUrl is saved back so
        // the photo survives.
        var updatedCat: Category = if (newName != oldName) {
            viewModel.repository.renameCategoryEverywhere(categoryId, oldName, newName)
        } else {
            val originalCat = viewModel.categories.value.find { it.id == categoryId }
            viewModel.repository.saveCategory(categoryId, newName, originalCat?.imageUrl, true)
        }
        
        // A new photo takes precedence over removePhoto; with no context, neither branch runs.
        if (context != null && rawPhoto != null) {
            val publicUrl = viewModel.uploadCategoryBytesAndSaveLocal(context, categoryId, rawPhoto)
            if (publicUrl != null) {
                // A null upload result leaves the URL saved above.
                updatedCat = viewModel.repository.saveCategory(categoryId, updatedCat.name, publicUrl, true)
            }
        } else if (context != null && removePhoto) {
            withContext(Dispatchers.IO) {
                deleteCategoryImage(context, categoryId)
            }
            updatedCat = viewModel.repository.saveCategory(categoryId, updatedCat.name, null, true)
        }
        SupabaseSync.pushCategories(listOf(updatedCat))
    } catch (e: Exception) {
        // Earlier saves stay in place when a later step fails.
        viewModel._uiState.update { it.copy(errorMessage = "Failed to update category: ${e.message}") }
    }
}
