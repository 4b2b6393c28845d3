/*
 * Manages the package catalogue screen. It exposes raw packages with options from the repository,
 * a UI model that rates each option's availability against active product stock, and a one-message
 * UI state. Save and delete calls write to the repository first and then mirror the change to the
 * cloud. Every save and delete posts a status message to uiState. Construction and syncWithCloud
 * both pull cloud rows into the repository and then push locally unsynced packages and options.
 */
package com.syterix.wipos.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.relations.PackageWithOptions
import com.syterix.wipos.model.UiPackage
import com.syterix.wipos.model.UiPackageOption
import com.syterix.wipos.model.UiPackageOptionItem
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.repository.savePackage
import com.syterix.wipos.repository.savePackageOption
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.deletePackageOptionRecord
import com.syterix.wipos.supabase.deletePackageRecord
import com.syterix.wipos.supabase.fetchCloudPackageOptionItems
import com.syterix.wipos.supabase.fetchCloudPackageOptions
import com.syterix.wipos.supabase.fetchCloudPackages
import com.syterix.wipos.supabase.pushPackageOptionItems
import com.syterix.wipos.supabase.pushPackageOptions
import com.syterix.wipos.supabase.pushPackages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every save and delete returns at once, doing nothing, when SupabaseAuth.isSatellite() is true,
 * so such a device can read packages but never changes them.
 */
class PackageViewModel(
    private val repository: WiPosRepository
) : ViewModel() {

    companion object {
        // Maps active packages and their active options to UI models. Items that
        // don't resolve to a product, or whose qty exceeds stock without backorder,
        // are listed by name in the unavailableReason.
        fun toUiPackages(
            packages: List<PackageWithOptions>,
            products: List<Product>
        ): List<UiPackage> {
            // associateBy keeps the last product for a repeated barcode, and gives the per-item
            // lookups below a map access instead of a list scan.
            val productsByBarcode = products.associateBy { it.barcode }
            // Inactive packages are dropped. An active package whose options are all inactive is
            // still returned, with an empty options list.
            return packages
                .filter { it.pkg.isActive }
                .map { pwo ->
                    val options = pwo.options.filter { it.option.isActive }.map { owi ->
                        val items = owi.items.map { item ->
                            val product = productsByBarcode[item.productBarcode]
                            // When no product matches, the barcode stands in for the name, so the
                            // item still shows.
                            UiPackageOptionItem(
                                productBarcode = item.productBarcode,
                                productName = product?.productName ?: item.productBarcode,
                                qty = item.qty
                            )
                        }
                        // Option counts as unavailable when ANY item is missing or short.
                        val unavailableItems = owi.items.mapNotNull { item ->
                            val product = productsByBarcode[item.productBarcode]
                            // A missing product is reported by barcode, since there is no name.
                            // Example: qty 3 against stockBalance 2 with backorderEnabled false
                            // reports the product name. With backorderEnabled true the same item
                            // yields null and does not block the option.
                            when {
                                product == null -> item.productBarcode
                                product.stockBalance < item.qty && !product.backorderEnabled -> product.productName
                                else -> null
                            }
                        }
                        // Example: short items "Cola" and "Fries" give "Out of stock: Cola,
                        // Fries". Both reason and isAvailable come from the same list, so reason
                        // is null exactly when the option is available.
                        val reason = if (unavailableItems.isEmpty()) null
                                     else "Out of stock: ${unavailableItems.joinToString(", ")}"
                        // items lists every item of the option, including the ones named in
                        // unavailableReason.
                        UiPackageOption(
                            optionId = owi.option.optionId,
                            packageId = pwo.pkg.packageId,
                            name = owi.option.name,
                            price = owi.option.price,
                            items = items,
                            isAvailable = unavailableItems.isEmpty(),
                            unavailableReason = reason
                        )
                    }
                    UiPackage(
                        packageId = pwo.pkg.packageId,
                        name = pwo.pkg.name,
                        description = pwo.pkg.description,
                        imageUrl = pwo.pkg.imageUrl,
                        options = options
                    )
                }
        }
    }

    /**
     * Unlike packages, this flow keeps inactive packages and options unmapped. It starts as an
     * empty list and keeps the repository flow alive for 5000 ms after the last collector leaves.
     */
    val allPackages: StateFlow<List<PackageWithOptions>> = repository
        .observePackagesWithOptions()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Packages mapped against the active products for stock availability.
    val packages: StateFlow<List<UiPackage>> = combine(
        repository.observePackagesWithOptions(),
        repository.observeAllActiveProducts()
    ) { pkgs, products ->
        toUiPackages(pkgs, products)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Holds the status message set by the save and delete calls and cleared by clearMessage.
     */
    private val _uiState = MutableStateFlow(PackageUiState())
    val uiState: StateFlow<PackageUiState> = _uiState.asStateFlow()

    /**
     * Runs once per ViewModel: cloud rows are pulled first, then local unsynced rows are pushed.
     * Satellite devices skip it, as in syncWithCloud.
     */
    init {
        // Cloud rows are upserted before the unsynced local rows are read and pushed. Both helpers
        // swallow their own exceptions, so a failed pull still lets the push run.
        viewModelScope.launch {
            if (SupabaseAuth.isSatellite()) return@launch
            pullFromCloud()
            pushUnsyncedToCloud()
        }
    }

    /**
     * Each call launches its own coroutine, so repeated calls, or a call made while the init sync
     * is still running, may overlap.
     */
    fun syncWithCloud() {
        viewModelScope.launch {
            if (SupabaseAuth.isSatellite()) return@launch
            pullFromCloud()
            pushUnsyncedToCloud()
        }
    }

    fun savePackage(
        packageId: String?,
        name: String,
        description: String,
        imageUrl: String?,
        isActive: Boolean
    ) {
        if (SupabaseAuth.isSatellite()) {
            return
        }
        viewModelScope.launch {
            try {
                val savedPackage = repository.savePackage(
                    packageId = packageId,
                    name = name,
                    description = description,
                    imageUrl = imageUrl,
                    isActive = isActive
                )
                // The success message depends only on no exception being thrown. The Boolean
                // returned by pushPackages is not consulted here.
                SupabaseSync.pushPackages(listOf(savedPackage))
                // The message goes in as the first positional argument of copy. clearMessage
                // passes null in the same position.
                _uiState.update { it.copy("Package saved") }
            } catch (e: Exception) {
                _uiState.update { it.copy("Failed to save package: ${e.message}") }
            }
        }
    }

    fun deletePackage(packageId: String) {
        if (SupabaseAuth.isSatellite()) {
            return
        }
        viewModelScope.launch {
            // The local row is deleted before the cloud record, then the message is posted. There
            // is no catch here, unlike the save calls.
            repository.deletePackage(packageId)
            deletePackageRecord(packageId)
            _uiState.update { it.copy("Package deleted") }
        }
    }

    fun saveOption(
        optionId: String?,
        packageId: String,
        name: String,
        price: Double,
        isActive: Boolean,
        items: List<Pair<String, Double>>
    ) {
        if (SupabaseAuth.isSatellite()) {
            return
        }
        viewModelScope.launch {
            try {
                val savedOption = repository.savePackageOption(
                    optionId = optionId,
                    packageId = packageId,
                    name = name,
                    price = price,
                    isActive = isActive,
                    items = items
                )
                // The package is read back so the option's items are pushed as stored, not as the
                // Pair list that was passed in. If the package or option is not found, savedItems
                // is empty.
                val refreshedOptions = repository.getPackageWithOptions(packageId)
                val savedItems = refreshedOptions?.options
                    ?.firstOrNull { it.option.optionId == savedOption.optionId }
                    ?.items
                    .orEmpty()
                SupabaseSync.pushPackageOptions(listOf(savedOption))
                // When the option ends up with no stored items, the item push is skipped and only
                // the option row is sent.
                if (savedItems.isNotEmpty()) {
                    SupabaseSync.pushPackageOptionItems(savedOption.optionId, savedItems)
                }
                _uiState.update { it.copy("Option saved") }
            } catch (e: Exception) {
                _uiState.update { it.copy("Failed to save option: ${e.message}") }
            }
        }
    }

    fun deleteOption(optionId: String) {
        if (SupabaseAuth.isSatellite()) {
            return
        }
        viewModelScope.launch {
            repository.deletePackageOption(optionId)
            deletePackageOptionRecord(optionId)
            _uiState.update { it.copy("Option deleted") }
        }
    }

    fun clearMessage() {
        // Passing null removes the current message, so the screen can consume a message once.
        _uiState.update { it.copy(null) }
    }

    /**
     * Packages, then options, then items are fetched and upserted, each step skipped when the
     * cloud returns an empty list. An exception at any step skips the steps after it, and nothing
     * is reported.
     */
    private suspend fun pullFromCloud() {
        try {
            val cloudPackages = fetchCloudPackages()
            if (cloudPackages.isNotEmpty()) {
                repository.upsertPackagesFromCloud(cloudPackages)
            }
            val cloudOptions = fetchCloudPackageOptions()
            if (cloudOptions.isNotEmpty()) {
                repository.upsertPackageOptionsFromCloud(cloudOptions)
            }
            val cloudItems = fetchCloudPackageOptionItems()
            if (cloudItems.isNotEmpty()) {
                repository.upsertPackageOptionItemsFromCloud(cloudItems)
            }
        } catch (e: Exception) {
            // Sync errors are ignored.
        }
    }

    /**
     * Only packages and options are pushed here; option items are pushed only by saveOption. Rows
     * are marked synced only when the push returns true, so rows from a failed push are found
     * again by the next sync.
     */
    private suspend fun pushUnsyncedToCloud() {
        try {
            val unsyncedPackages = repository.getUnsyncedPackages()
            if (unsyncedPackages.isNotEmpty()) {
                val synced = SupabaseSync.pushPackages(unsyncedPackages)
                if (synced) {
                    // Each package is marked by its own call. An exception partway through leaves
                    // the remaining packages unsynced and skips the options block.
                    unsyncedPackages.forEach { repository.markPackageSynced(it.packageId) }
                }
            }
            val unsyncedOptions = repository.getUnsyncedPackageOptions()
            if (unsyncedOptions.isNotEmpty()) {
                val synced = SupabaseSync.pushPackageOptions(unsyncedOptions)
                if (synced) {
                    unsyncedOptions.forEach { repository.markPackageOptionSynced(it.optionId) }
                }
            }
        } catch (e: Exception) {
            // Sync errors are ignored.
        }
    }
}
