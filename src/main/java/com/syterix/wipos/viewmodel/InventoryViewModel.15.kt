package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: WiPosRepository

    // ─── Helper coroutine functions for additional charge cloud push ─────────

    private suspend fun pushUnsyncedAdditionalChargesToCloud() {
        try {
            // Groups are pushed before charges and links, which send group cloud ids read from the
            // local groups.
            val groups = repository.getUnsyncedAdditionalChargeGroups()
            if (groups.isNotEmpty()) {
                val ok = SupabaseSync.pushAdditionalChargeGroups(groups)
                // Rows are marked synced only when the push reports success; otherwise they are
                // retried next run.
                if (ok) groups.forEach { repository.markAdditionalChargeGroupSynced(it.groupId) }
            }
            val charges = repository.getUnsyncedAdditionalCharges()
            if (charges.isNotEmpty()) {
                val ok = pushAdditionalChargesResolved(charges)
                if (ok) charges.forEach { repository.markAdditionalChargeSynced(it.chargeId) }
            }
            val linkedBarcodes = repository.getAllAdditionalChargeLinkedBarcodes()
            // An exception for one barcode skips all remaining barcodes.
            linkedBarcodes.forEach { barcode -> pushChargeLinksForProduct(barcode) }
        } catch (_: Exception) {
            // Failures are ignored; rows that were not pushed stay marked as unsynced.
        }
    }

    suspend fun pushAdditionalChargesResolved(
        charges: List<com.syterix.wipos.db.entities.AdditionalCharge>
    ): Boolean {
        val groups = repository.getAllAdditionalChargeGroups()
        val cloudIdMap = groups.associate { it.groupId to it.cloudId }
        return SupabaseSync.pushAdditionalCharges(charges, cloudIdMap)
    }

    private suspend fun pushChargeLinksForProduct(barcode: String) {
        val groups = repository.getAllAdditionalChargeGroups()
        val cloudIdMap = groups.associate { it.groupId to it.cloudId }
        val links = repository.getAdditionalChargeLinksForProduct(barcode)
        // Links whose group is missing locally or has no cloud id are dropped; the push still
        // runs, even with an empty list.
        val groupCloudIds = links.mapNotNull { cloudIdMap[it.groupId] }
        SupabaseSync.pushProductAdditionalChargeLinks(barcode, groupCloudIds)
    }
}
