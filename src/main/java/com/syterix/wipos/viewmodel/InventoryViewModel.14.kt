package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: WiPosRepository

    // ---------------------------------------------------------------------
    // Additional Charges sync — pull groups + charges + product links from
    // the cloud into the local repository.
    // Cloud is authoritative only for records with no unsynced local edits;
    // any failure aborts the rest of the pull.
    // ---------------------------------------------------------------------
    private suspend fun pullAdditionalChargesFromCloud() {
        // Rows written before a failure stay in place; the catch does not undo them.
        try {
            // 1) GROUPS
            val cloudGroups = SupabaseSync.fetchCloudAdditionalChargeGroups()
            for (cloud in cloudGroups) {
                val existing = repository.getAdditionalChargeGroupByCloudId(cloud.cloudId)
                // A null existing row compares unequal to 0, so cloud groups not yet stored fall
                // through to insert; only rows flagged 0 keep their local edits.
                if (existing?.syncedToCloud == 0) continue      // local edit pending -> keep local
                if (existing != null) {
                    // The local groupId is reused so the update targets the existing row instead
                    // of the id carried by the cloud record.
                    repository.updateAdditionalChargeGroup(cloud.copy(groupId = existing.groupId))
                } else {
                    repository.insertAdditionalChargeGroup(cloud)
                }
            }

            // 2) CHARGES (need groups first so we can map groupCloudId -> local groupId)
            val cloudCharges = SupabaseSync.fetchCloudAdditionalCharges()
            for (cloud in cloudCharges) {
                val parentGroup = repository.getAdditionalChargeGroupByCloudId(cloud.groupCloudId)
                    ?: continue
                // The cloud group reference is replaced by the local groupId resolved above;
                // charges whose group is not stored locally are skipped.
                val resolved = cloud.charge.copy(groupId = parentGroup.groupId)
                val existing = repository.getAdditionalChargeByCloudId(resolved.cloudId)
                if (existing?.syncedToCloud == 0) continue
                if (existing != null) {
                    repository.updateAdditionalCharge(resolved.copy(chargeId = existing.chargeId))
                } else {
                    repository.insertAdditionalCharge(resolved)
                }
            }

            // 3) PRODUCT LINKS (barcode + groupCloudId -> local groupId)
            val links = SupabaseSync.fetchCloudProductAdditionalChargeLinks()
            for (link in links) {
                // Links to groups not stored locally are dropped; each link joins a barcode to a
                // local groupId.
                val localGroup = repository.getAdditionalChargeGroupByCloudId(link.groupCloudId) ?: continue
                repository.linkProductAdditionalChargeGroup(ProductAdditionalChargeGroup(link.barcode, localGroup.groupId))
            }
        } catch (e: Exception) {
            // swallow — a failed pull is silently ignored
        }
    }

}
