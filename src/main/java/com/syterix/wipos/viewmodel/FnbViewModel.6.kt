package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.launch

class FnbViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WiPosRepository(application)

    fun setModifierActive(modifier: Modifier, active: Boolean) {
        viewModelScope.launch {
            repository.setModifierActive(modifier.modifierId, active)
            // The copy carries the new flag so the push matches the stored row without reloading
            // it; it runs only after the repository write returns.
            pushModifiersResolved(listOf(modifier.copy(isActive = active)))
        }
    }

    fun linkModifierGroupToProduct(barcode: String, groupId: Long) {
        viewModelScope.launch {
            repository.linkProductModifierGroup(
                ProductModifierGroup(barcode = barcode, groupId = groupId)
            )
            // The push runs after the insert, so it sends the product's links including this
            // group.
            pushModifierLinksForProduct(barcode)
        }
    }

    fun unlinkModifierGroupFromProduct(barcode: String, groupId: Long) {
        viewModelScope.launch {
            repository.unlinkProductModifierGroup(barcode, groupId)
            // The push runs after the removal, so this group no longer appears in the pushed
            // links.
            pushModifierLinksForProduct(barcode)
        }
    }

    // Pulls the cloud catalog first, then pushes local unsynced changes; failures are only logged.
    private suspend fun syncFnbCatalogWithCloud() {
        try {
            pullFnbCatalogFromCloud()
            pushUnsyncedFnbCatalogToCloud()
        } catch (e: Exception) {
            AppLogger.w("FnbViewModel", "F&B catalog sync failed: ${e.message}")
        }
    }

}
