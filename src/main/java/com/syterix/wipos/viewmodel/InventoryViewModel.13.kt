package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.util.CategoryImageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: WiPosRepository = WiPosRepository(application)

    private suspend fun pullCategoriesFromCloud() {
        try {
            val cloudCats = SupabaseSync.fetchCloudCategories()
            // An empty cloud list changes nothing locally.
            if (cloudCats.isNotEmpty()) {
                val context = getApplication<Application>()
                cloudCats.forEach { cat ->
                    val imgUrl = cat.imageUrl
                    if (imgUrl != null) {
                        val localFile = CategoryImageHelper.getLocalImageFile(context, cat.categoryId)
                        // viewModelScope runs on the main thread, so the download moves to IO.
                        withContext(Dispatchers.IO) {
                            // An exception from any download skips the upsert below for every
                            // category in this pass.
                            downloadCategoryImage(imgUrl, localFile)
                        }
                    }
                }
                repository.upsertCategoriesFromCloud(cloudCats)
            }
        } catch (e: Exception) {
            // Sync failures are ignored; the next sync tries again.
        }
    }

    private suspend fun pushUnsyncedCategoriesToCloud() {
        try {
            val unsynced = repository.getUnsyncedCategories()
            if (unsynced.isEmpty()) return
            val success = SupabaseSync.pushCategories(unsynced)
            // Marks nothing unless the whole batch reports success.
            if (success) {
                unsynced.forEach { repository.markCategorySynced(it.categoryId) }
            }
        } catch (e: Exception) {
            // Sync failures are ignored; the categories stay unsynced.
        }
    }

    fun syncCategoriesWithCloud() {
        viewModelScope.launch {
            // Runs in order in one coroutine: the push starts only after the pull ends, even when
            // the pull failed.
            pullCategoriesFromCloud()
            pushUnsyncedCategoriesToCloud()
        }
    }
}
