package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync

// Pushes unsynced FNB catalog data (modifier groups, modifiers, tables and product
// modifier links) to the cloud and marks each pushed record as synced.
class FnbViewModel(
    application: Application,
    private val repository: WiPosRepository
) : AndroidViewModel(application) {

    suspend fun pushModifiersResolved(modifiers: List<Modifier>): Boolean {
        val groups = repository.getAllModifierGroups()
        // If group ids repeat, the last group's cloud id wins.
        val groupCloudIdOf = groups.associate { it.groupId to it.cloudId }
        return SupabaseSync.pushModifiers(modifiers, groupCloudIdOf)
    }

    // Resolve each link's local modifier group id to the group's cloud id, then push
    // the product→modifier group links for that barcode
    private suspend fun pushModifierLinksForProduct(barcode: String) {
        val allModifiers = repository.getAllModifierGroups()
        val externalIdOf = allModifiers.associate { it.groupId to it.cloudId }
        val links = repository.getLinksForProduct(barcode)
        // Links whose group has no cloud id (absent from the map, or null) are dropped without
        // notice, so a product can be pushed with fewer or no group ids.
        val cloudIds = links.mapNotNull { externalIdOf[it.groupId] }
        SupabaseSync.pushProductModifierLinks(barcode, cloudIds)
    }

    // ── Cloud sync ─────────────────────────────────────────────────────
    private suspend fun pushUnsyncedFnbCatalogToCloud() {
        // Modifier groups first
        val groups = repository.getUnsyncedModifierGroups()
        // Records are marked synced only when the push reports success; otherwise they stay
        // unsynced for the next run.
        if (groups.isNotEmpty() && SupabaseSync.pushModifierGroups(groups)) {
            groups.forEach { repository.markModifierGroupSynced(it.groupId) }
        }
        // Modifiers, with each group id resolved to the group's cloud id
        val modifiers = repository.getUnsyncedModifiers()
        if (modifiers.isNotEmpty() && pushModifiersResolved(modifiers)) {
            modifiers.forEach { repository.markModifierSynced(it.modifierId) }
        }
        // FNB tables
        val tables = repository.getUnsyncedFnbTables()
        if (tables.isNotEmpty() && SupabaseSync.pushFnbTables(tables)) {
            tables.forEach { repository.markFnbTableSynced(it.tableId) }
        }
        // Modifier links — pushed per product barcode
        val linkedBarcodes = repository.getAllModifierLinkedBarcodes()
        // Links carry no synced flag, so every linked barcode is pushed on each run, and a failed
        // push is neither checked nor retried here.
        for (barcode in linkedBarcodes) pushModifierLinksForProduct(barcode)
    }

    private companion object
}
