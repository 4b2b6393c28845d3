package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val db          = WiPosDatabase.getInstance(application)
    private val repository = WiPosRepository(
        db.productDao(),
        db.saleDao(),
        db.counterDao(),
        db.sessionDao(),
        db.activityLogDao(),
        db.attendanceDao(),
        db.shiftDao(),
        db.discountDao(),
        db.customerDao(),
        db.roleDao(),
        db.userDao(),
        db.additionalChargeDao()
    )

    /**
     * Upstream stays collected for 5 s after the last subscriber leaves, so a quick configuration
     * change reuses it. Collectors see an empty list until the first emission.
     */
    val allAdditionalChargeGroups: StateFlow<List<AdditionalChargeGroupWithCharges>> =
        repository.getAllAdditionalChargeGroups()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Group id -> barcodes of the products linked to that charge group
    val linkedChargeGroupProducts: StateFlow<Map<Long, Set<String>>> =
        repository.getLinkedChargeGroupProducts()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    fun addAdditionalChargeGroup(name: String) {
        // When catalogLockedOnSub() is true, the change is dropped silently and the caller gets no
        // error. Every mutator below starts with this same guard.
        if (catalogLockedOnSub()) return
        viewModelScope.launch { repository.addAdditionalChargeGroup(name) }
    }

    fun updateAdditionalChargeGroup(group: AdditionalChargeGroup) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.updateAdditionalChargeGroup(group)
            // Runs after the local update finishes, so the cloud only gets rows that were stored
            // first.
            SupabaseSync.pushAdditionalChargeGroups(listOf(group))
        }
    }

    fun deleteAdditionalChargeGroup(group: AdditionalChargeGroup) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.deleteAdditionalChargeGroup(group)
            // Cloud rows are matched by cloudId, not the local id, so the group must be read
            // before it is gone.
            SupabaseSync.deleteAdditionalChargeGroup(group.cloudId)
        }
    }

    fun addAdditionalCharge(groupId: Long, name: String, valueType: String, value: Double) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch { repository.addAdditionalCharge(groupId, name, valueType, value) }
    }

    fun updateAdditionalCharge(charge: AdditionalCharge) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.updateAdditionalCharge(charge)
            pushAdditionalChargesResolved(listOf(charge))
        }
    }

    fun deleteAdditionalCharge(charge: AdditionalCharge) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.deleteAdditionalCharge(charge)
            SupabaseSync.deleteAdditionalCharge(charge.cloudId)
        }
    }

    fun linkChargeGroupToProduct(barcode: String, groupId: Long) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.linkProductAdditionalChargeGroup(ProductAdditionalChargeGroup(barcode, groupId))
            // Only the barcode is passed, so links for this product are pushed after the link is
            // stored. Unlink does the same.
            pushChargeLinksForProduct(barcode)
        }
    }

    fun unlinkChargeGroupFromProduct(barcode: String, groupId: Long) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.unlinkProductAdditionalChargeGroup(barcode, groupId)
            pushChargeLinksForProduct(barcode)
        }
    }

}
