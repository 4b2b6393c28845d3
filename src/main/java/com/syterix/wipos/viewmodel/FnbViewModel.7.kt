package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync

class FnbViewModel(
    app: Application,
    private val repository: WiPosRepository
) : AndroidViewModel(app) {

    // Merges cloud modifier groups, modifiers, product links and tables into the
    // local repository; local rows with unsynced changes (syncedToCloud == 0) are kept.
    private suspend fun pullFnbCatalogFromCloud() {
        // Groups are pulled first because modifiers and product links below find their group
        // through the local row matched by cloud ID.
        SupabaseSync.fetchCloudModifierGroups().forEach { cloud ->
            val existing = repository.getModifierGroupByCloudId(cloud.cloudId)
            if (existing == null || existing.syncedToCloud != 0) {
                // Copying the local groupId keeps the existing primary key, so the update hits the
                // same row and modifiers pointing at that groupId stay attached.
                val group = if (existing != null) cloud.copy(groupId = existing.groupId)
                            else cloud
                if (existing != null) repository.updateModifierGroup(group)
                else repository.insertModifierGroup(group)
            }
        }
        SupabaseSync.fetchCloudModifiers().forEach { cloud ->
            val group = repository.getModifierGroupByCloudId(cloud.groupCloudId) ?: return@forEach
            val modifier = cloud.modifier.copy(groupId = group.groupId)
            val existing = repository.getModifierByCloudId(modifier.cloudId)
            if (existing == null || existing.syncedToCloud != 0) {
                val toInsert = if (existing != null) modifier.copy(modifierId = existing.modifierId)
                               else modifier
                if (existing != null) repository.updateModifier(toInsert)
                else repository.insertModifier(toInsert)
            }
        }
        // Links whose group is not stored locally are dropped as well.
        SupabaseSync.fetchCloudProductModifierLinks().forEach { cloud ->
            val group = repository.getModifierGroupByCloudId(cloud.groupCloudId) ?: return@forEach
            repository.linkProductModifierGroup(ProductModifierGroup(cloud.barcode, group.groupId))
        }
        SupabaseSync.fetchCloudFnbTables().forEach { cloud ->
            val existing = repository.getFnbTableByCloudId(cloud.cloudId)
            if (existing == null || existing.syncedToCloud != 0) {
                if (existing != null) repository.updateFnbTable(cloud.copy(tableId = existing.tableId))
                else repository.insertFnbTable(cloud)
            }
        }
    }
}
