package com.syterix.wipos.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.util.ProductImageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class InventoryViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var repository: WiPosRepository
    private lateinit var settingsRepository: SettingsRepository
    private lateinit var _uiState: MutableStateFlow<InventoryUiState>

    fun syncAllProducts(context: Context? = null) {
        viewModelScope.launch {
            // Satellites return before the isSyncing flag is set, so there is no flag to clear.
            if (SupabaseAuth.isSatellite()) return@launch
            _uiState.update { it.copy(isSyncing = true) }
            try {
                val lastSync   = settingsRepository.getLastProductSync()

                // Snapshot watermark BEFORE any fetches — anything cloud or local modifies
                // after this moment will be caught by the next sync (since > syncStart).
                val syncStart  = System.currentTimeMillis()

                // Read cloud products changed since last sync
                val (cloudProducts, cloudSyncComplete) = SupabaseSync.fetchCloudProducts(since = lastSync)

                // Get ALL local products changed since last sync
                val localProducts = repository.getProductsChangedSince(lastSync)

                // Returning here skips the watermark save, so lastSync stays unchanged when
                // nothing differs.
                if (cloudProducts.isEmpty() && localProducts.isEmpty()) {
                    _uiState.update { it.copy(syncMessage = "Already up to date") }
                    return@launch
                }

                // Build lookup maps keyed by barcode for conflict resolution
                val localByKey  = localProducts.associateBy { it.barcode }
                val cloudByKey  = cloudProducts.associateBy { it.barcode }
                val allKeys     = (localByKey.keys + cloudByKey.keys).toSet()

                // Resolve conflicts + split by direction:
                //   • onlyRemote/remoteIsNewer  → save locally
                //   • onlyLocal/localIsNewer    → push to cloud
                // equal timestamps favor local.
                val toSaveLocally = mutableListOf<Product>()
                val toPushToCloud = mutableListOf<Product>()

                for (key in allKeys) {
                    val local  = localByKey[key]
                    val remote = cloudByKey[key]
                    when {
                        // Keys come from the union of both maps, so a missing local entry means
                        // remote is present.
                        local == null -> toSaveLocally.add(remote!!)
                        remote == null -> toPushToCloud.add(local)
                        local.updatedAt >= remote.updatedAt -> toPushToCloud.add(local)
                        else -> toSaveLocally.add(remote)
                    }
                }

                // Save remote-wins to local DB — download images on the IO dispatcher first
                if (toSaveLocally.isNotEmpty()) {
                    // Without a context no images are fetched, but the products are still
                    // upserted.
                    if (context != null) {
                        toSaveLocally.forEach { product ->
                            val url = product.imageUrl
                            if (url != null) {
                                val local = ProductImageHelper.getLocalImageFile(context, product.barcode)
                                withContext(Dispatchers.IO) {
                                    downloadProductImage(url, local)
                                }
                            }
                        }
                    }
                    // Upserting only after the downloads finish means each saved row's image file
                    // has already been attempted.
                    repository.upsertProducts(toSaveLocally)
                }

                // Push local-wins to cloud (local is newer — cloud is stale)
                if (toPushToCloud.isNotEmpty()) {
                    SupabaseSync.pushProducts(toPushToCloud)
                }

                // Re-pull variants for every cloud product in a single batched fetch
                // instead of one round trip per product.
                if (cloudByKey.isNotEmpty()) {
                    val remoteVariants = SupabaseSync.fetchCloudVariants(cloudByKey.keys.toList())
                    // A barcode missing from the fetched map gets an empty list, which replaces
                    // its local variants.
                    cloudByKey.keys.forEach { barcode ->
                        repository.saveVariants(barcode, remoteVariants[barcode] ?: emptyList())
                    }
                }

                // Only advance the watermark when cloud-side reads were exhaustive — otherwise
                // the next sync must re-read from the old watermark.
                if (cloudSyncComplete) {
                    settingsRepository.saveLastProductSync(syncStart)
                }

                // For example, two saved, one pushed and an incomplete read gives "Synced ↓2 ↑1
                // (partial — will retry)".
                val checkpointNote = if (cloudSyncComplete) "" else " (partial — will retry)"
                _uiState.update {
                    it.copy(
                        syncMessage = "Synced ↓${toSaveLocally.size} ↑${toPushToCloud.size}$checkpointNote"
                    )
                }
            } catch (e: Exception) {
                // A failure after upsert or push leaves those writes in place, but the watermark
                // is not advanced, so the next run re-reads the same window.
                _uiState.update { it.copy(syncMessage = "Sync failed: ${e.message}") }
            } finally {
                // This also runs after the "Already up to date" return and after any exception, so
                // the spinner always clears.
                _uiState.update { it.copy(isSyncing = false) }
            }
        }
    }

}
