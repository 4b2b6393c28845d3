/*
 * Saves a category's name, then optionally uploads a new photo or removes the current one, and
 * pushes the result to Supabase. Each save's returned category is carried forward so the push
 * reflects the last write; exceptions become a UI message.
 */
package com.syterix.wipos.viewmodel

import android.content.Context
import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushCategories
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
        // A rename uses renameCategoryEverywhere; otherwise the stored imageUrl is saved back so
        // the photo survives (read from the table: the categories flow is empty while unobserved).
        var updatedCat: Category = if (newName != oldName) {
            viewModel.repository.renameCategoryEverywhere(categoryId, oldName, newName)
        } else {
            val originalCat = viewModel.repository.categoryDao.getById(categoryId)
            viewModel.repository.saveCategory(categoryId, newName, originalCat?.imageUrl, true)
        }
        
        // A new photo takes precedence over removePhoto, and neither branch runs without a
        // context, so the photo is left unchanged.
        if (context != null && rawPhoto != null) {
            val publicUrl = viewModel.uploadCategoryBytesAndSaveLocal(context, categoryId, rawPhoto)
            // When the upload yields no URL, the category keeps the imageUrl from the first save.
            if (publicUrl != null) {
                updatedCat = viewModel.repository.saveCategory(categoryId, updatedCat.name, publicUrl, true)
            }
        } else if (context != null && removePhoto) {
            withContext(Dispatchers.IO) {
                deleteCategoryImage(context, categoryId)
            }
            updatedCat = viewModel.repository.saveCategory(categoryId, updatedCat.name, null, true)
        }
        // Pushes only this one category, and only after every local save has succeeded.
        SupabaseSync.pushCategories(listOf(updatedCat))
    } catch (e: Exception) {
        viewModel._uiState.update { it.copy(message = "Failed to update category: ${e.message}") }
    }
}
